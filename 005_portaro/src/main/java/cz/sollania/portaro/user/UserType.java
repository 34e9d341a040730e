/*
 * Enumerates the kinds of user, each with a string id and a localized label, plus a codebook for
 * lookup by id. Jackson writes each constant as an object built from its getters, not as a bare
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
 * Druh uzivatele (osoba, instituce, software).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum UserType implements LabeledIdentified<String> {

    /**
     * Each id matches its constant name.
     */
    PERSON("PERSON"),
    INSTITUTION("INSTITUTION"),
    SOFTWARE("SOFTWARE");

    public static final Codebook<UserType, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final String id;

    @Override
    public Text getText() {
        // The message code is built from the constant name, e.g. INSTITUTION gives
        // user.UserType.INSTITUTION.
        return Texts.ofMessageCoded("user.UserType." + name());
    }
}
