/*
 * Unchecked exception that MailUtil throws around mail and template failures; each constructor
 * hands message and cause straight to RuntimeException.
 */
package mm.com.dat.presto.main.utils.exception;

public class PrestoRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -8763653939088749073L;

	public PrestoRuntimeException() {
		
	}
	
	public PrestoRuntimeException(String message) {
		super(message);
	}
	
	public PrestoRuntimeException(Throwable throwable) {
		super(throwable);
	}
	
	public PrestoRuntimeException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
}
