/*
 * Enumerates where a user's data comes from, each constant holding the integer id stored in the
 * source columns. The codebook maps a stored id back to a constant, and the label is resolved from
 * a message code built from the constant name.
 */
package cz.sollania.portaro.user.contact;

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
 * Odkud udaj uzivatele pochazi (zadany v knihovne, nebo prevzaty z vnejsiho systemu). Cislo se
 * uklada do sloupcu "zdroj".
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum SourceOfData implements LabeledIdentified<Integer> {

    INTERNAL(0),
    EXTERNAL_MOJEID(1),
    EXTERNAL_UNOB(2),
    EXTERNAL_UNIS(3),
    EXTERNAL_SOL(4),
    EXTERNAL_EDOOKIT(5),
    EXTERNAL_EDUPAGE(6),
    EXTERNAL_EZAK(7),
    EXTERNAL_BANKID(8),
    EXTERNAL_BAKALARI(9),
    EXTERNAL_LDAP(10),
    EXTERNAL_SUTIN(11);

    /**
     * Lookup by stored id. It is built from values(), so every constant is included.
     */
    public static final Codebook<SourceOfData, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final Integer id;

    @Override
    public Text getText() {
        // The key follows the constant name, for example user.SourceOfData.INTERNAL, so renaming a
        // constant changes its message key.
        return Texts.ofMessageCoded("user.SourceOfData." + name());
    }

    /**
     * True for every constant except INTERNAL, so a newly added source counts as external without
     * any change here.
     */
    public boolean isExternal() {
        return this != INTERNAL;
    }
}
