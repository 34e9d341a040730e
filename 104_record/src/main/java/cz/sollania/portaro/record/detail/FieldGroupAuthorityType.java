/*
 * Lists the authority kinds a field group can have, each with a numeric id and a localized label;
 * Jackson writes each constant as an object built from its getters, and the static codebook built
 * from all constants resolves a type by id.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@RequiredArgsConstructor
@Getter
public enum FieldGroupAuthorityType implements LabeledIdentified<Integer> {

    NOT_AUTHORITY(0, Texts.ofNative("Není autorita")),
    SIMPLE(2, Texts.ofNative("Jednoduchá autorita")),
    SIMPLE_DIRECTLY_EDITABLE(5, Texts.ofNative("Jednoduchá přímo editovatelná autorita")),
    COMPLEX(3, Texts.ofNative("Komplexní autorita")),

    ;

    /**
     * The ids are 0, 2, 5, 3 in declaration order, so they do not follow the ordinals, and lookups
     * have to go through the id rather than ordinal().
     */
    public static final Codebook<FieldGroupAuthorityType, Integer> CODEBOOK = new StaticCodebook<>(values());

    @NonNull
    private final Integer id;

    @NonNull
    private final Text text;


}
