/*
 * Base checked exception for transaction failures; callers can catch the aborted, canceled and
 * denied subtypes through it.
 */
package briritec;

public class TransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionException(String message) {
		super(message);
	}

}
