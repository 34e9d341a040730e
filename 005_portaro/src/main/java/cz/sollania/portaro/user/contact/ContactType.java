/*
 * Enumerates contact kinds, each holding the integer id stored in the database and a flag that
 * marks the phone kinds. The static codebook turns a stored id back into a constant, and each
 * constant's label is resolved from a message code built from its name.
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
 * Druh kontaktu uzivatele (sloupec uziv_kontakty.typ: 0 sms, 1 telefon, 2 email, 3 doklad, 4 bankovni ucet, 5 rodne cislo).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum ContactType implements LabeledIdentified<Integer> {

    /**
     * The second argument sets the phone flag, and only SMS_PHONE and PHONE set it to true.
     */
    SMS_PHONE(0, true),
    PHONE(1, true),
    EMAIL(2, false),
    ID_CARD(3, false),
    PAYMENT_ACCOUNT(4, false),
    BIRTH_NUMBER(5, false);

    /**
     * Built from values(), so a new constant can be found by its id with no other registration.
     */
    public static final Codebook<ContactType, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final Integer id;
    private final boolean phone;

    @Override
    public Text getText() {
        // The key follows the constant name, for example user.ContactType.EMAIL, so renaming a
        // constant changes its message key.
        return Texts.ofMessageCoded("user.ContactType." + name());
    }
}
