package app.util;

/**
 * Sleeps without throwing; an interrupt is kept on the thread for its loop to see.
 */
public class SleepUtil {
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
