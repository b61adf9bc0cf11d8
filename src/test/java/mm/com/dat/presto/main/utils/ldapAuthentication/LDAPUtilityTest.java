/*
 * Checks LDAPUtility against the in-memory directory that StandIns starts on localhost for the
 * whole class, which resolves down-level bind names by sAMAccountName. The tests fix how a sign-in
 * result is kept: group names come only from the latest check, per thread, and no directory
 * connection stays open afterwards.
 */
package mm.com.dat.presto.main.utils.ldapAuthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import standin.StandIns;

public class LDAPUtilityTest {

	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		directory = StandIns.startDirectory();
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also drops connections that are still open.
		directory.shutDown(true);
	}

	@Test
	public void rightPasswordGivesTrueAndTheUsersGroups() {
		assertTrue(LDAPUtility.isADUser("alice", "alice-secret"));
		// Group checks want the full CN= form of the name, while getGroupNameList gives bare
		// names, Staff before Admins.
		assertTrue(LDAPUtility.isValidUserGroup("CN=Staff"));
		assertFalse(LDAPUtility.isValidUserGroup("Staff"));
		assertEquals(Arrays.asList("Staff", "Admins"), LDAPUtility.getGroupNameList());
	}

	@Test
	public void wrongOrBlankPasswordAndUnknownUserGiveFalse() {
		assertFalse(LDAPUtility.isADUser("alice", "wrong"));
		// A blank password must give false; in LDAP a simple bind with an empty password is an
		// unauthenticated bind that a server may accept.
		assertFalse(LDAPUtility.isADUser("alice", ""));
		assertFalse(LDAPUtility.isADUser("nobody", "alice-secret"));
	}

	@Test
	public void userInNoGroupIsValidAndNoGroupsCarryOver() {
		assertTrue(LDAPUtility.isADUser("alice", "alice-secret"));
		assertTrue(LDAPUtility.isADUser("carol", "carol-secret"));
		// Carol is in no group, so after her check Alice's Staff group must be gone, not kept from
		// the earlier call.
		assertFalse(LDAPUtility.isValidUserGroup("CN=Staff"));
		assertEquals(Collections.emptyList(), LDAPUtility.getGroupNameList());
	}

	@Test
	public void anotherThreadsCheckLeavesTheCallersGroups() throws Exception {
		assertTrue(LDAPUtility.isADUser("alice", "alice-secret"));
		Thread other = new Thread(() -> LDAPUtility.isADUser("bob", "bob-secret"));
		other.start();
		other.join();
		// The other thread signs in bob, yet this thread still sees alice's groups, so results are
		// expected to be held per thread.
		assertEquals(Arrays.asList("Staff", "Admins"), LDAPUtility.getGroupNameList());
	}

	@Test
	public void checkLeavesNoDirectoryConnectionOpen() throws Exception {
		int before = openDirectoryConnections();
		assertTrue(LDAPUtility.isADUser("alice", "alice-secret"));
		assertEquals(before, openDirectoryConnections());
	}

	// established TCP connections to the directory's port, as Linux lists them
	private static int openDirectoryConnections() throws IOException {
		int count = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				String[] fields = line.trim().split("\\s+");
				// Field 2 is the remote address and port in hex, and state 01 is established; port
				// 10389 is 2895 in hex, so only client ends of connections to the directory match,
				// and the header line never does.
				if (fields[2].endsWith(String.format(":%04X", StandIns.LDAP_PORT)) && fields[3].equals("01")) {
					count++;
				}
			}
		}
		return count;
	}
}
