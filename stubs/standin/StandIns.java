package standin;

import java.net.InetAddress;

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

/**
 * Stand-in for the servers the library talks to, for tests and tries on this machine: an Active
 * Directory (UnboundID's in-memory LDAP server on localhost:10389, data from stubs/directory.ldif).
 * It is not a real AD: it only resolves AD's down-level bind names.
 */
public final class StandIns {

	public static final int LDAP_PORT = 10389;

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
	
	public static void main(String[] args) throws Exception {
		startDirectory();
		System.out.println("Stand-ins running: LDAP on localhost:" + LDAP_PORT + "; stop with Ctrl-C");
		Thread.currentThread().join();
	}
	
	/**
	 * Binds a down-level name such as "corp\alice" as the DN of the entry with that sAMAccountName
	 * under DC=corp,DC=com, as AD does.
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
