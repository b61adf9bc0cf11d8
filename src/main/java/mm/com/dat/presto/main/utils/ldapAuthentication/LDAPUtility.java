package mm.com.dat.presto.main.utils.ldapAuthentication;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import mm.com.dat.presto.utils.common.InputChecker;
import mm.com.dat.presto.utils.common.PropertyUtil;

public final class LDAPUtility {
	private static String LDAP_CONFIGURE = "configure/LDAP-config";
	private static String INITIAL_CONTEXT_FACTORY = "initial_context_factory";
	private static String PROVIDER_URL = "provider_url";
	private static String SECURITY_AUTHENTICATION = "security_authentication";
	private static String DOMAIN = "domain";
	private static String SECURITY_CREDENTIALS = "security_credentials";
	public static final String REFERRAL = "referral";
	public static final String SAMA_ACCOUNT_NAME = "samaccountname";
	public static final String DC_NAME = "DC=";
	public static final String DC_COM = "DC=com";
	public static final String OBJECT_CLASS = "(&(objectClass=Person)";
	public static final String USER_ACCOUNT_TYPE = "(sAMAccountName=";
	public static final String DOUBLE_CLOSE = "))";
	private static final String BACKSLASH = "\\";
	private static final String MEMBER_OF = "memberOf";
	private static String CN = "CN";
	private static String COMMA = ",";
	private static String EQUAL = "=";
	// each request thread keeps the groups of the user it checked last
    private static ThreadLocal<ArrayList<String>> groupNameList = ThreadLocal.withInitial(ArrayList::new);
	
	private LDAPUtility() {
		
	}
	
	/**
	 * Binds with the given user and looks the user up; the groups are kept for the calling thread.
	 */
	public static boolean isADUser(String userId, String password) {
		// groups of a previously checked user must not carry over
		groupNameList.get().clear();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, 
				PropertyUtil.getProperty(LDAP_CONFIGURE, INITIAL_CONTEXT_FACTORY) );
		env.put(Context.PROVIDER_URL, PropertyUtil.getProperty(LDAP_CONFIGURE, PROVIDER_URL));
		env.put(Context.SECURITY_AUTHENTICATION, PropertyUtil.getProperty(LDAP_CONFIGURE, SECURITY_AUTHENTICATION));
		env.put(Context.SECURITY_PRINCIPAL, 
				PropertyUtil.getProperty(LDAP_CONFIGURE, DOMAIN) + BACKSLASH + userId);
		// A configured credential takes precedence, in which case the password argument is never
		// used.
		if (!PropertyUtil.getProperty(LDAP_CONFIGURE, SECURITY_CREDENTIALS).isEmpty()) {
			env.put(Context.SECURITY_CREDENTIALS, PropertyUtil.getProperty(LDAP_CONFIGURE, SECURITY_CREDENTIALS));
		} else {
			// an empty password would make the directory accept an unauthenticated bind
			if (InputChecker.isBlankOrNull(password)) {
				return false;
			}
			env.put(Context.SECURITY_CREDENTIALS, password);
		}
		env.put(Context.REFERRAL, PropertyUtil.getProperty(LDAP_CONFIGURE, REFERRAL));

		boolean isValid = false;
		InitialDirContext ctx = null;
		NamingEnumeration<SearchResult> results = null;

		try {
			ctx = new InitialDirContext(env);
			SearchControls searchUserInfo = new SearchControls();
			String[] attributesArray = new String[] { SAMA_ACCOUNT_NAME, MEMBER_OF };
			searchUserInfo.setReturningAttributes(attributesArray);
			searchUserInfo.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String domain = PropertyUtil.getProperty(LDAP_CONFIGURE, DOMAIN);
			// With domain "corp" the search base becomes "DC=corp,DC=com"; only a two-part domain
			// under com is reached.
			String domainName = DC_NAME + domain + COMMA +DC_COM;
			// the user id is passed as a filter argument so that it gets escaped
			String searchFilter = OBJECT_CLASS + USER_ACCOUNT_TYPE + "{0}" + DOUBLE_CLOSE;
			results = ctx.search(domainName, searchFilter, new Object[] { userId }, searchUserInfo);

			// Every returned entry is walked, but only one whose samaccountname equals userId
			// exactly, case included, sets isValid.
			while (results.hasMore()) {
				SearchResult searchResult = results.next();
				Attributes attributes = searchResult.getAttributes();
				if (attributes != null) {
					Attribute attr = attributes.get(SAMA_ACCOUNT_NAME);
					if (userId.equals(attr.get())) {
						isValid = true;
						attr = attributes.get(MEMBER_OF);
						// a user in no group besides the primary one has no memberOf
						if (attr != null) {
							for (int i = 0; i < attr.size(); i++) {
								String disName = (String)attr.get(i);
								// Splitting a DN such as "CN=Staff,OU=Groups,DC=corp" on commas keeps
								// every part containing "CN", so "CN=Staff" is stored.
								String[] tempNameArray = disName.split(COMMA);
								for(String name: tempNameArray) {
									if (name.contains(CN)) {
										groupNameList.get().add(name);
									}
								}
							}
						}
					}
				}
			}
		} catch (NamingException e) {
			isValid = false;
		} finally {
			// the directory connection is released once the context and its results are closed
			try {
				if (results != null) {
					results.close();
				}
				if (ctx != null) {
					ctx.close();
				}
			} catch (NamingException e) {
				// the check's answer stands
			}
		}
		return isValid;
	}
	
	
	/**
	 * Reads the groups gathered by this thread's last isADUser call; the argument must match the
	 * stored "CN=..." form exactly.
	 */
	public static boolean isValidUserGroup(String groupName) {
		if (groupNameList.get().contains(groupName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strips the "CN=" prefix, so "CN=Staff" yields "Staff"; a part with no "=" would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static  ArrayList<String> getGroupNameList() {
		ArrayList<String> groupList = new ArrayList<>();
		for (String value: groupNameList.get()) {
			String[] values = value.split(EQUAL);
			groupList.add(values[1]);
		}
		return groupList;
	}
}
