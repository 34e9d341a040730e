/*
 * Operation type as a value object with an integer id, a stored name and a localizable label.
 * Fixed ids are kept as constants, and getText resolves the label through the message source keyed
 * on the type's own table column, falling back to the stored name.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

public class RecordOperationType extends BasicNamedLabeledIdentified<Integer> {

    /**
     * Plain integer ids of operation types; the record-level ones run 0–29 and the exemplar-level
     * ones sit in a separate block from 51. Ids 17–20, 22, 27 and 30–50 have no constant here.
     */
    public static final int ID_NO_OP = 0;
    public static final int ID_CREATION = 1;
    public static final int ID_EDITATION = 2;
    public static final int ID_3 = 3;
    public static final int ID_STATUS_CHANGE_TO_FINISHED_CATALOGING = 4;
    public static final int ID_5 = 5;
    public static final int ID_MERGING = 6;
    public static final int ID_7 = 7;
    public static final int ID_8 = 8;
    public static final int ID_9 = 9;
    public static final int ID_10 = 10;
    public static final int ID_11 = 11;
    public static final int ID_STATUS_CHANGE_TO_UNFINISHED_CATALOGING = 12;
    public static final int ID_STATUS_CHANGE_TO_CASLIN_SENT = 13;
    public static final int ID_STATUS_CHANGE_TO_CASLIN_ACCEPTED = 14;
    public static final int ID_PUBLICATION_BY_WEB = 15;
    public static final int ID_FOND_CHANGE = 16;
    public static final int ID_UNBLOCK_EDITATION = 21;
    public static final int ID_23 = 23;
    public static final int ID_CREATED_BY_CI = 24;
    public static final int ID_UPDATED_BY_CI = 25;
    public static final int ID_DRAFT_CREATION_BY_WEB = 26;
    public static final int ID_STATUS_CHANGE_TO_OTHER = 28;
    public static final int ID_RECORD_ADOPTION = 29;

    public static final int ID_EXEMPLAR_CREATION = 51;
    public static final int ID_EXEMPLAR_EDITATION = 52;
    public static final int ID_EXEMPLAR_DELETION = 53;
    public static final int ID_EXEMPLAR_DISCARDION = 54;
    public static final int ID_EXEMPLAR_DISCARDION_RESTORE = 55;

    public RecordOperationType(Integer id, String name) {
        super(id, name);
    }

    @Override
    public Text getText() {
        // Looks up a message keyed by the DEF_VYKONY table, POPIS column and this id, so each type
        // can be translated per row; getName() serves as the native fallback text.
        return Texts.ofColumnMessageCodedOrNative(getName(), "DEF_VYKONY", "POPIS", getId());
    }

}
