package app.game;

/**
 * Billing stand-in for the phone's SMS payment: no message is sent and every payment answers
 * unpaid (2, failed). The answer is a static field so that test code alone can set it to paid (0).
 */
public final class SmsSender {
	static byte answer = 2;

	/** Returns 0 sent, 1 cancelled, 2 failed. */
	public static byte send(String number, String text) {
		return answer;
	}
}
