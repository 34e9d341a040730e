/*
 * Hands out rising int numbers from a counter shared across the process, reached through a lazily
 * created singleton.
 */
package cz.sollania.portaro.commons.object;

public class Sequence {

	private static volatile int number = 0;

	private static Sequence instance;

	private Sequence() {
	}

	/**
	 * When Integer.MAX_VALUE is reached, the counter restarts to '1'
	 */
	public synchronized int getNumber() {
		// Example: after 2147483646 the next call yields 1, so Integer.MAX_VALUE itself is never
		// returned.
		number++;
		if (number == Integer.MAX_VALUE) {
			number = 1;
		}
		return number;
	}

	public static synchronized Sequence getInstance() {
		if (instance == null) {
			instance = new Sequence();
		}
		return instance;
	}

	public static synchronized int getNextNumber() {
		return Sequence.getInstance().getNumber();
	}

}
