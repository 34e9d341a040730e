/*
 * Kinds of institution with their stored numeric ids 0 and 1, a codebook for lookup by that id,
 * and localized texts. Jackson writes each constant as an object of its getters rather than as a
 * name.
 */
package cz.sollania.portaro.user;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Druh instituce (instituce.typ_instituce).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum InstitutionType implements LabeledIdentified<Integer> {

    COMPANY(0),
    FAMILY(1);

    /**
     * The codebook is filled from values(), so lookup covers every constant.
     */
    public static final Codebook<InstitutionType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final Integer id;

    @Override
    public Text getText() {
        // The message code comes from the constant name, for example
        // "user.InstitutionType.FAMILY".
        return Texts.ofMessageCoded("user.InstitutionType." + name());
    }
}
