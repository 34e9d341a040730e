/*
 * Hands out increasing int numbers starting at 1 from one static counter shared by the whole
 * process, reached through a lazily created singleton.
 */
package cz.sollania.portaro.commons.object;

import java.util.concurrent.atomic.AtomicInteger;

public class Sequence {
	private static final AtomicInteger number = new AtomicInteger(0);
	private static Sequence instance;

	private Sequence() {
	}

	public static synchronized Sequence getInstance() {
		if (instance == null) {
			instance = new Sequence();
		}
		return instance;
	}

	public static synchronized int getNextNumber() {
		final Sequence instance = Sequence.getInstance();
		return instance.getNumber();
	}

	public synchronized int getNumber() {
		// Once MAX_VALUE has been handed out, the counter resets to 0, so the next number is 1
		// instead of overflowing.
		number.compareAndSet(Integer.MAX_VALUE, 0);

		return number.incrementAndGet();
	}
}
