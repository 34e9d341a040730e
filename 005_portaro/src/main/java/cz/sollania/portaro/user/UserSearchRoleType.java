/*
 * Lists the three roles a user search can filter by. Each role has a stable id and the role table
 * whose rows mark a user as having that role. CODEBOOK looks the roles up by id.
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
 * Role, podle ktere se hledaji uzivatele: ctenar (ctenari), knihovnik (def_uziv), dodavatel (dodavatele).
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@Getter
@RequiredArgsConstructor
public enum UserSearchRoleType implements LabeledIdentified<String> {

    /**
     * The first value is the id and matches the constant name; the second is the role table.
     */
    READER("READER", "ctenari"),
    LIBRARIAN("LIBRARIAN", "def_uziv"),
    SUPPLIER("SUPPLIER", "dodavatele");

    /**
     * Built from values(), so a newly added constant can be found by id with no further change.
     */
    public static final Codebook<UserSearchRoleType, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final String id;

    /**
     * Tabulka role, jejiz sloupec fk_uziv odkazuje na uzivatele.
     */
    @NonNull private final String roleTable;

    @Override
    public Text getText() {
        // The message code uses the constant name, e.g. READER gives
        // user.UserSearchRoleType.READER.
        return Texts.ofMessageCoded("user.UserSearchRoleType." + name());
    }
}
