package mm.com.dat.presto.utils.common;

import java.util.ResourceBundle;

/**
 * Reads settings from properties files on the classpath, with no instances.
 */
public final class PropertyUtil {

	private PropertyUtil() {
		
	}
	
	/**
	 * This method is used to get the value of the given key
	 * from the given properties file, such as "configure/LDAP-config".
	 */
	public static String getProperty(String file, String key) {
		// The file is a base name without ".properties"; a missing file or key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(file).getString(key);
	}
}
