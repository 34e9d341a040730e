/*
 * Lists the twelve calendar months with ids 1 to 12 and a localized label each; CODEBOOK serves
 * lookups by id, and Jackson writes each constant as an object rather than a bare name.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Month implements LabeledIdentified<Integer>, Identified<Integer> {
	JANUARY(1),
	FEBRUARY(2),
	MARCH(3),
	APRIL(4),
	MAY(5),
	JUNE(6),
	JULY(7),
	AUGUST(8),
	SEPTEMBER(9),
	OCTOBER(10),
	NOVEMBER(11),
	DECEMBER(12);
	private static final String MESSAGE_CODE_PREFIX = "commons.mesic.";
	public static final Codebook<Month, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

	@Getter
	@NonNull
	private final Integer id;
	@Getter
	@NonNull
	private final Text text;

	Month(@NonNull final Integer id) {
		this.id = id;
		// The label's message code is the prefix plus the id, so MARCH resolves "commons.mesic.3".
		this.text = Texts.ofMessageCoded(MESSAGE_CODE_PREFIX + id);
	}
}
