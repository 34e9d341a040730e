/*
 * Enumerates the six OAI-PMH verbs as labeled codebook entries that the request form can offer.
 * Each entry uses its protocol verb string as both id and label.
 */
package cz.sollania.portaro.oai.provider.handler;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Jackson serializes each constant as an object built from its getters (id and text) instead of as
 * the bare constant name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "text"}))
public enum OaiVerbRequest implements LabeledIdentified<String> {

	// Id and label are the same verb string, so the dropdown shows exactly what is sent.
	IDENTIFY(ParamValue.IDENTIFY, Texts.ofNative(ParamValue.IDENTIFY)),
	LIST_METADATA_FORMATS(ParamValue.LIST_METADATA_FORMATS, Texts.ofNative(ParamValue.LIST_METADATA_FORMATS)),
	LIST_SETS(ParamValue.LIST_SETS, Texts.ofNative(ParamValue.LIST_SETS)),
	LIST_IDENTIFIERS(ParamValue.LIST_IDENTIFIERS, Texts.ofNative(ParamValue.LIST_IDENTIFIERS)),
	LIST_RECORDS(ParamValue.LIST_RECORDS, Texts.ofNative(ParamValue.LIST_RECORDS)),
	GET_RECORD(ParamValue.GET_RECORD, Texts.ofNative(ParamValue.GET_RECORD));



    // Plain string constants, usable where a compile-time constant is required, holding the exact
    // verb spellings.
    public static class ParamValue {

        public static final String IDENTIFY = "Identify";
        public static final String LIST_METADATA_FORMATS = "ListMetadataFormats";
        public static final String LIST_SETS = "ListSets";
        public static final String LIST_IDENTIFIERS = "ListIdentifiers";
        public static final String LIST_RECORDS = "ListRecords";
        public static final String GET_RECORD = "GetRecord";

    }

	// Lets callers look up a verb by its id string; it is built from values(), so every constant
	// is included.
	public static final Codebook<OaiVerbRequest, String> CODEBOOK = new StaticCodebook<>(values());


	@NonNull
	private final String id;

	@lombok.NonNull
	private final Text text;

}
