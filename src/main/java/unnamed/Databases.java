/*
 * A holder for UnavailableException, which carries no message or cause.
 */
package unnamed;

public class Databases {
	/**
	 * The open databases cannot be reached.
	 */
	public static class UnavailableException extends Exception {
	}
}
