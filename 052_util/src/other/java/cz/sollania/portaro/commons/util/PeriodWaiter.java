/*
 * Spaces out repeated work. Each call to sleepDokudNeubehnePerioda blocks until the period,
 * optionally lengthened by a random amount, has passed since the previous call, then stores the
 * current time for the next call.
 */
package cz.sollania.portaro.commons.util;

public class PeriodWaiter {

	/**
	 * Zero makes the first call return at once, because the elapsed time is far beyond any period.
	 */
	private long lastLoadTime = 0L;
	private long perioda;
	private int plusMaxRandom;

	public PeriodWaiter(long perioda) {
		this(perioda, -1);
	}

	public PeriodWaiter(long perioda, int plusMaxRandom) {
		this.perioda = perioda;
		this.plusMaxRandom = plusMaxRandom;
	}

	public static void quietSleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void sleepDokudNeubehnePerioda() {
		long skutecnaPerioda = getSkutecnaPerioda();
		if (System.currentTimeMillis() - lastLoadTime < skutecnaPerioda) {
			// Example: with a period of 1000 and the previous call 300 ms ago, this sleeps the
			// remaining 700 ms.
			quietSleep(skutecnaPerioda - (System.currentTimeMillis() - lastLoadTime));
		}
		lastLoadTime = System.currentTimeMillis();
	}

	private long getSkutecnaPerioda() {
		if (plusMaxRandom >= 0) {
			// A period of 1000 with plusMaxRandom 500 gives 1000 to 1499 ms, drawn again on each
			// call. A value of 0 adds nothing, and -1 skips this branch.
			return perioda + ((int) (Math.random() * plusMaxRandom));
		}
		return perioda;
	}

}
