/*
 * Splits a SIP2 message into a body and an optional trailing checksum, and rebuilds messages with
 * a freshly computed checksum. Parsing in of strips one trailing carriage return, then treats the
 * last six characters as a checksum field only if they are "AZ" followed by four letters or
 * digits; otherwise the whole text becomes the body. The computed checksum covers the body plus
 * the "AZ" field name, so body, field name and checksum concatenate back into the full message.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;

import static cz.sollania.portaro.sip2.Sip2Constants.CHECKSUM_CHARACTERS_COUNT;
import static cz.sollania.portaro.sip2.Sip2Constants.COMMAND_NUMBER_CHARACTERS_COUNT;
import static cz.sollania.portaro.sip2.Sip2Constants.CommandCharacters.NEWLINE;
import static cz.sollania.portaro.sip2.Sip2Constants.FIELD_NAME_CHARACTERS_COUNT;
import static cz.sollania.portaro.sip2.Sip2Constants.FieldCodes.AZ_CHECKSUM;

/**
 * @param body Telo zpravy, bez poslední komponenty, která obsahuje kontrolni soucet
 * @param declaredChecksum Objekt kontrolního součtu zadaný jako součást zpráv (muze být i prázdný)
 */
public record Sip2ChecksumableMessage(@NonNull String body, @NonNull Optional<String> declaredChecksum) {

	/**
	 * The whole input becomes the body without any parsing, so an AZ field already present would
	 * stay in the body and a second one would be appended.
	 */
	public static String appendChecksum(@NonNull String message) {
		Sip2ChecksumableMessage checksumableMessage = ofNoChecksum(message);
		return checksumableMessage.fullWithComputedChecksum();
	}

	public static Sip2ChecksumableMessage of(String message) {
		message = StringUtil.removeSuffixOpt(message, String.valueOf(NEWLINE)).orElse(message);

		final int checksumFieldLength = FIELD_NAME_CHARACTERS_COUNT + CHECKSUM_CHARACTERS_COUNT;
		final int minimalMessageLength = COMMAND_NUMBER_CHARACTERS_COUNT + checksumFieldLength;

		// With two command characters, two field-name characters and four checksum characters, the
		// minimum is 8 characters, e.g. "99AZ1234"; anything shorter cannot hold both a command
		// code and a checksum field.
		if (message.length() < minimalMessageLength) { // prilis kratka zprava, musi byt nejspise bez checksumu
			return ofNoChecksum(message);
		} else {
			String last6Chars = message.substring(message.length() - checksumFieldLength);
			// For example, a message ending in "AY1AZ00B4" has the tail "AZ00B4", which matches,
			// giving the body up to "AY1" and the declared checksum "00B4"; a tail such as
			// "AZ00-4" fails the pattern and the text stays whole.
			if (last6Chars.matches(Pattern.quote(AZ_CHECKSUM) + RegExpUtils.exactly(4, RegExpUtils.letterOrNumber()))) {
				return ofChecksum(
						StringUtil.removeSuffix(message, last6Chars),
						StringUtil.removePrefix(last6Chars, AZ_CHECKSUM)
				);
			} else {
				return ofNoChecksum(message);
			}
		}
	}

	public static Sip2ChecksumableMessage ofChecksum(String bodyWithoutChecksumFieldName, String checksumValue) {
		return new Sip2ChecksumableMessage(bodyWithoutChecksumFieldName, Optional.of(checksumValue));
	}

	public static Sip2ChecksumableMessage ofNoChecksum(String body) {
		return new Sip2ChecksumableMessage(body, Optional.empty());
	}

	public String computedChecksum() {
		return Sip2MessageUtil.computeChecksum(valueForChecksumComputation());
	}

	/**
	 * Vstupní hodnota pro výpočet kontrolního součtu
	 */
	private String valueForChecksumComputation() {
		// The field name is part of the checksummed text, which is why the body excludes "AZ" and
		// it is added back here.
		return body + AZ_CHECKSUM;
	}

	public String fullWithComputedChecksum() {
		return valueForChecksumComputation() + computedChecksum();
	}

	/**
	 * Predpoklad existence kontrolního součtu
	 */
	public boolean isDeclaredSameAsComputed() {
		// Optional.orElseThrow throws NoSuchElementException when no checksum was declared, so
		// callers must check declaredChecksum before calling this.
		String declared = declaredChecksum.orElseThrow();
		return declared.equals(computedChecksum());
	}

}
