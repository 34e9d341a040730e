/*
 * Enum of the ways a reader is sent overdue notices and reservation notices, each constant holding
 * a fixed integer id from 0 to 3. CODEBOOK is built from all constants and looks them up by that
 * id, DEFAULT_PROVIDER always yields EMAIL, and the label comes from a message code built from the
 * constant's name, so renaming a constant also changes its message key.
 */
package cz.sollania.portaro.user.role.reader;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Jak se ctenari posilaji upominky a oznameni o rezervacich (sloupce ctenari.typ_tisk_upom a
 * ctenari.typ_tisk_reze).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum PrintType implements LabeledIdentified<Integer> {

    POST(0),
    EMAIL(1),
    SMS(2),
    EMAIL_AND_SMS(3);

    public static final Codebook<PrintType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    public static final Provider<PrintType> DEFAULT_PROVIDER = () -> EMAIL;

    @NonNull private final Integer id;

    @Override
    public Text getText() {
        return Texts.ofMessageCoded("user.PrintType." + name());
    }
}
