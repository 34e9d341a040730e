package cz.sollania.portaro.sip2;

import java.nio.charset.StandardCharsets;

import lombok.NonNull;

public class Sip2MessageUtil {

	/**
	 * SIP2 checksum: the binary sum of the bytes of the message as sent (UTF-8, the charset the
	 * server speaks), negated, as four upper-case hex digits.
	 */
	public static String computeChecksum(@NonNull String value) {
		int sum = 0;
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			sum += b & 0xFF;
		}
		return "%04X".formatted((-sum) & 0xFFFF);
	}

}
