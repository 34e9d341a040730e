/*
 * Enumerates how a record field is shown or edited, each constant carrying a numeric id and a
 * localized label. CODEBOOK resolves constants by id, and @JsonFormat makes Jackson write each
 * constant as an object of its getters. Fixed subsets group the types by use.
 * ORDERED_BY_BEST_FOR_EDIT ranks every constant and drives isBetterThan and pickBetter, which
 * choose between two types.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FieldDisplayType implements LabeledIdentified<Integer> {

	HIDDEN(0, Texts.ofMessageCoded("record.detail.fieldDisplayType.Hidden")),
	SHOW_ONLY(1, Texts.ofMessageCoded("record.detail.fieldDisplayType.PreviewOnly")),
	EDIT_ONLY(2, Texts.ofMessageCoded("record.detail.fieldDisplayType.EditingOnly")),
	ALWAYS(3, Texts.ofMessageCoded("record.detail.fieldDisplayType.Always")),
	WHEN_FILLED(4, Texts.ofMessageCoded("record.detail.fieldDisplayType.NotEmptyField")),
	GENERATED(5, Texts.ofMessageCoded("record.detail.fieldDisplayType.Generated")),
	IGNORED(99, Texts.ofMessageCoded("record.detail.fieldDisplayType.Ignored"));

	public static final Codebook<FieldDisplayType, Integer> CODEBOOK = StaticCodebook.ofIdentified(FieldDisplayType.values());

	/**
	 * Ranks all seven constants, so indexOf in isBetterThan never returns -1; an earlier position
	 * means preferred for editing.
	 */
	public static final List<FieldDisplayType> ORDERED_BY_BEST_FOR_EDIT = List.of(
			ALWAYS,
			EDIT_ONLY,
			WHEN_FILLED,
			SHOW_ONLY,
			GENERATED,
			HIDDEN,
			IGNORED
	);
	public static final Collection<FieldDisplayType> USABLE_IN_GRID = List.of(
			ALWAYS,
			EDIT_ONLY,
			SHOW_ONLY,
			GENERATED
	);
	/**
	 * Excludes GENERATED and IGNORED; IGNORED also falls outside every subset below, including
	 * ALL_LOADABLE.
	 */
	public static final Collection<FieldDisplayType> ALL_PASSABLE_TO_RECORD_EDITOR = List.of(
			HIDDEN,
			SHOW_ONLY,
			EDIT_ONLY,
			ALWAYS,
			WHEN_FILLED
	);
	public static final Collection<FieldDisplayType> ALL_EDITABLE = List.of(
			ALWAYS,
			EDIT_ONLY,
			WHEN_FILLED
	);
	public static final Collection<FieldDisplayType> ALL_SHOWABLE = List.of(
			SHOW_ONLY,
			EDIT_ONLY,
			ALWAYS,
			WHEN_FILLED,
			GENERATED
	);
	public static final Collection<FieldDisplayType> ALL_LOADABLE = List.of(
			HIDDEN,
			SHOW_ONLY,
			EDIT_ONLY,
			ALWAYS,
			WHEN_FILLED,
			GENERATED
	);

	@NonNull
	private final Integer id;
	@NonNull
	private final Text text;

	/**
	 * True when this ranks at or before other, and equal types count as better; e.g. SHOW_ONLY
	 * (index 3) beats HIDDEN (index 5), and ALWAYS beats ALWAYS.
	 */
	public boolean isBetterThan(@NonNull FieldDisplayType other) {
		List<FieldDisplayType> order = ORDERED_BY_BEST_FOR_EDIT;
		int thisIndex = order.indexOf(this);
		int otherIndex = order.indexOf(other);
		return otherIndex >= thisIndex;
	}

	/**
	 * Ties keep this; e.g. WHEN_FILLED.pickBetter(EDIT_ONLY) returns EDIT_ONLY because index 1
	 * precedes index 2.
	 */
	public FieldDisplayType pickBetter(@NonNull FieldDisplayType other) {
		return isBetterThan(other) ? this : other;
	}

}
