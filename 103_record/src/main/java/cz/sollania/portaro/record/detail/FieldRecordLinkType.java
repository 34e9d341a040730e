/*
 * Kinds of link a field can have, each with a numeric id and a label; CODEBOOK finds a constant by
 * that id. JSON writes each constant as an object of its getters, not as its name.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor
@Getter
public enum FieldRecordLinkType implements LabeledIdentified<Integer> {

	/**
	 * The first three labels come from message codes; the rest are given as native text.
	 */
	NO_LINK(0, Texts.ofMessageCoded("record.detail.NotAuthority")),
	THIS_FIELD_ENTRYFIELD_LINK(2, Texts.ofMessageCoded("record.detail.SimpleAuthority")),
	SIBLING_REFHOLDER_ENTRYFIELD_LINK(3, Texts.ofMessageCoded("record.detail.ComplexAuthority")),

	SPECIFIC_FIELD_LINK(101, Texts.ofNative("Generic link")),
	LOCAL_RECORD(102, Texts.ofNative("This record")),
	FORMULA(103, Texts.ofNative("Formula")),
	SPECIFIC_FIELD_ORIGIN(104, Texts.ofNative("Origin link"));

	public static final Codebook<FieldRecordLinkType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

	@NonNull
	private final Integer id;

	@NonNull
	private final Text text;

}
