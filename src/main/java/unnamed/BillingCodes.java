/*
 * Plain int constants handed to onBillingResult and compared by value.
 */
package unnamed;

/**
 * What BillingManager finds: an ad-removing item owned, none owned, or no answer from the store.
 */
public final class BillingCodes {
	public static final int OK = 0;
	public static final int NOT_OWNED = 1;
	public static final int ERROR = 6;
}
