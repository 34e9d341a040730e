/*
 * Lists the supported OAI metadata formats, each with an id and a native text label, and exposes
 * all constants through a static codebook. Because of the OBJECT shape, Jackson serializes a
 * constant as an object of its properties rather than as its name.
 */
package cz.sollania.portaro.oai.provider.handler;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum OaiMetadataFormat implements LabeledIdentified<String> {

    OAI_DC("oai_dc", Texts.ofNative("oai_dc")),
    MARC21("marc21",  Texts.ofNative("marc21"));

    public static final Codebook<OaiMetadataFormat, String> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    private final String id;
    @NonNull
    private final Text text;

}
