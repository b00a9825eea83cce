package app.game;

/** Sends the chosen item's next message away from the paint thread. */
public final class BuyThread extends Thread {
	private final PurchaseScreen screen;

	public BuyThread(PurchaseScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PurchaseScreen.startPurchase(screen);
	}
}
