/*
 * Fixed list of refuse reasons, each pairing a string id with a native-language label text.
 * Jackson writes each constant as an object built from its getters rather than as the constant
 * name. The static CODEBOOK indexes the constants for lookup by id.
 */
package cz.sollania.portaro.ext.ziskej.model;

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
 * Because of shape OBJECT, JSON output carries id and text fields, which come from the Lombok
 * getters, instead of a bare enum name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "text"})))
@Getter
public enum ZiskejRefuseReason implements LabeledIdentified<String> {

    // Each id is the key CODEBOOK finds its constant by, so ids should stay distinct from one
    // another.
    REFUSE_REASON_WRONG_CITATION("refuse-reason-wrong-citation", Texts.ofNative("Chybná citace a nepodaří se dohledat správně")),
    REFUSE_REASON_DK_IMPOSSIBLE("refuse-reason-dk-impossible", Texts.ofNative("Nelze realizovat")),
    REFUSE_REASON_DK_UNAVAILABLE("refuse-reason-dk-unavailable", Texts.ofNative("Momentálně nedostupné")),
    ;

    // Built from values() during class initialization, after every constant exists, so it covers
    // all declared reasons.
    public static final Codebook<ZiskejRefuseReason, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String id;

    @NonNull
    private final Text text;

}
