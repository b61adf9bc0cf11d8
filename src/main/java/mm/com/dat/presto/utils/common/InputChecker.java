package mm.com.dat.presto.utils.common;

/**
 * Static string checks with no instances.
 */
public final class InputChecker {

	private InputChecker() {
		 	 
	}
	
	/**
	 * This method is used to check the given input
	 * whether it is null or blank.
	 */
	public static boolean isBlankOrNull(String input) {
		// Only null and the empty string count as blank; whitespace does not.
		if(input!=null && !input.equals("")) {
			return false;
		}
		return true;
	}
}
