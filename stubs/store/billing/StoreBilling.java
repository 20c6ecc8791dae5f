/*
 * Stand-in for the app store's billing service, which can't be had here. It is not the store's
 * library and reaches no server: every purchase answers unpaid, unless a test's own call has set
 * it paid with setPaid.
 */
package store.billing;

public class StoreBilling {

    private static boolean sPaid = false;

    /**
     * Asks the store to buy the product. Returns true only when the purchase is completed.
     */
    public static boolean purchase(String productId) {
        return sPaid;
    }

    /* For tests only */

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }
}
