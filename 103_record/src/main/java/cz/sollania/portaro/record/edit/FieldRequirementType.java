/*
 * Two requirement levels with numeric ids and native, not message-coded, labels, plus a merge that
 * keeps the stricter level; CODEBOOK resolves them by id.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FieldRequirementType implements LabeledIdentified<Integer> {

	INHERIT(0, Texts.ofNative("zdědit")),
	REQUIRED(1, Texts.ofNative("povinné"));

	public static final Codebook<FieldRequirementType, Integer> CODEBOOK = StaticCodebook.ofIdentified(FieldRequirementType.values());

	@NonNull
	private final Integer id;
	@NonNull
	private final Text text;

	/**
	 * Dereferences first directly, so first must not be null; second is null-checked by
	 * pickStricter.
	 */
	public static FieldRequirementType mergeToStricter(FieldRequirementType first, FieldRequirementType second) {
		return first.pickStricter(second);
	}

	/**
	 * Returns REQUIRED if either side is REQUIRED, otherwise INHERIT; e.g. INHERIT with REQUIRED
	 * gives REQUIRED.
	 */
	public FieldRequirementType pickStricter(@NonNull FieldRequirementType other) {
		return !equals(REQUIRED) && !other.equals(REQUIRED) ? INHERIT : REQUIRED;
	}

}
