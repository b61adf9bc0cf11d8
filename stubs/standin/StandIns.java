package standin;

import java.net.InetAddress;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import mm.com.dat.presto.utils.common.PropertyUtil;

/**
 * Stand-in for the servers the library talks to, for tests and tries on this machine: an Active
 * Directory (UnboundID's in-memory LDAP server on localhost:10389, data from stubs/directory.ldif)
 * and a mail server (GreenMail: SMTP on the host and port of email-config, POP3 on its port 110).
 * It is not a real AD: it only resolves AD's down-level bind names.
 */
public final class StandIns {

	public static final int LDAP_PORT = 10389;
	
	public static final int POP3_PORT = 110;
	
	private static final String EMAIL_CONFIG = "configure/email-config";

	private StandIns() {
		
	}
	
	/**
	 * Starts the directory of DC=corp,DC=com with the entries of stubs/directory.ldif.
	 */
	public static InMemoryDirectoryServer startDirectory() throws LDAPException {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=corp,DC=com");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), LDAP_PORT, null));
		DownLevelBind downLevelBind = new DownLevelBind();
		config.addInMemoryOperationInterceptor(downLevelBind);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		downLevelBind.server = server;
		server.importFromLDIF(true, "stubs/directory.ldif");
		server.startListening();
		return server;
	}
	
	/**
	 * Starts SMTP and POP3 with the account of email-config as a user.
	 */
	public static GreenMail startMail() {
		String host = PropertyUtil.getProperty(EMAIL_CONFIG, "mail.host");
		GreenMail greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(Integer.parseInt(PropertyUtil.getProperty(EMAIL_CONFIG, "mail.port")),
						host, ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(POP3_PORT, host, ServerSetup.PROTOCOL_POP3) });
		greenMail.start();
		String user = PropertyUtil.getProperty(EMAIL_CONFIG, "mail.user");
		greenMail.setUser(user, user, PropertyUtil.getProperty(EMAIL_CONFIG, "mail.password"));
		return greenMail;
	}
	
	public static void main(String[] args) throws Exception {
		startDirectory();
		startMail();
		System.out.println("Stand-ins running: LDAP on localhost:" + LDAP_PORT + ", SMTP "
				+ "on the host and port of email-config, POP3 on port " + POP3_PORT + "; stop with Ctrl-C");
		Thread.currentThread().join();
	}
	
	/**
	 * Binds a down-level name such as "corp\alice" as the DN of the entry with that sAMAccountName
	 * under DC=corp,DC=com (DC=domain,DC=com for the name's domain), as AD does.
	 */
	private static final class DownLevelBind extends InMemoryOperationInterceptor {
		
		private InMemoryDirectoryServer server;
		
		@Override
		public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request)
				throws LDAPException {
			SimpleBindRequest bind = request.getRequest();
			String[] name = bind.getBindDN().split("\\\\", 2);
			if (name.length == 2) {
				SearchResultEntry entry = server.searchForEntry("DC=" + name[0] + ",DC=com",
						SearchScope.SUB, Filter.createEqualityFilter("sAMAccountName", name[1]));
				if (entry != null) {
					request.setRequest(new SimpleBindRequest(entry.getDN(),
							bind.getPassword().getValue(), bind.getControls()));
				}
			}
		}
	}
}
