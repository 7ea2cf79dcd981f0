package payment;

/**
 * Stand-in for the payment channel behind ShopPayActivity, a billing service that is not rebuilt
 * here: every payment answers unpaid, unless a test's own call has set the next one to succeed.
 */
public final class PayChannel {
	private static boolean nextPaid;

	private PayChannel() {
	}

	/** For tests only: the next payment succeeds. */
	public static synchronized void setNextPaidForTest() {
		nextPaid = true;
	}

	/** Pays the order's amount; true only when the money was taken. */
	public static synchronized boolean pay(String orderid, String amount) {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}
}
