package cz.sollania.portaro.sip2;

import lombok.NonNull;

public class Sip2MessageUtil {

	/**
	 * SIP2 checksum: the binary sum of the characters, negated, as four upper-case hex digits.
	 */
	public static String computeChecksum(@NonNull String value) {
		int sum = 0;
		for (int i = 0; i < value.length(); i++) {
			sum += value.charAt(i);
		}
		return "%04X".formatted((-sum) & 0xFFFF);
	}

}
