/*
 * Checked TransactionException subtype that carries only a message string.
 */
package briritec;

public class TransactionDeniedException extends TransactionException {

	private static final long serialVersionUID = 1L;

	public TransactionDeniedException(String message) {
		super(message);
		
	}

}
