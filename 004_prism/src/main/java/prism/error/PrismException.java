package prism.error;

/**
 * the unchecked exception of the index and the engine
 */
public class PrismException extends RuntimeException {

	public PrismException(String message) {
		super(message);
	}
}
