/*
 * Declares the security actions for records as shared constants. Each is made from a string id
 * and, where the action applies to a specific object, the class of that object. The type parameter
 * ties each action to its subject: Void for actions checked without a subject, otherwise Record,
 * Fond, RecordHolding, String, RecordIdFondPair or Datasource.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.security.Action;

public class RecordSecurityActions {

    /**
     * Actions made with withoutSubject carry Void and concern no particular record, such as
     * showing headers or listing records.
     */
    public static final Action<Void> RECORD_HEADERS_SHOW = Action.withoutSubject("RecordHeadersShow");

    public static final Action<Void> RECORDS_SHOW = Action.withoutSubject("RecordsShow");

    public static final Action<Record> RECORD_SHOW = Action.withSubject("RecordShow", Record.class);

    /**
     * A single action with the id "RecordLock" covers both locking and unlocking.
     */
    public static final Action<Record> RECORD_LOCK_OR_UNLOCK = Action.withSubject("RecordLock", Record.class);

    public static final Action<Record> RECORD_EDIT_FAST = Action.withSubject("RecordEditFast", Record.class);

    public static final Action<Record> RECORD_EDIT = Action.withSubject("RecordEdit", Record.class);

    /**
     * Creation is split into several actions: any record, document fond, authority fond, per kind
     * (with a String subject) and per fond, plus a separate one for drafts of a fond.
     */
    public static final Action<Void> RECORD_CREATE_ANY = Action.withoutSubject("RecordCreateAny");

    public static final Action<Void> RECORD_CREATE_OF_DOCUMENT_FOND = Action.withoutSubject("RecordCreateOfDocumentFond");

    public static final Action<Void> RECORD_CREATE_OF_AUTHORITY_FOND = Action.withoutSubject("RecordCreateOfAuthorityFond");

    public static final Action<String> RECORD_CREATE_OF_KIND = Action.withSubject("RecordCreateOfKind", String.class);

    public static final Action<Fond> RECORD_CREATE_DRAFT_OF_FOND = Action.withSubject("RecordCreateDraftOfFond", Fond.class);

    public static final Action<Fond> RECORD_CREATE_OF_FOND = Action.withSubject("RecordCreateOfFond", Fond.class);

    public static final Action<Record> RECORD_DRAFT_SAVE = Action.withSubject("RecordDraftSave", Record.class);

    public static final Action<Record> RECORD_PUBLISH = Action.withSubject("RecordPublish", Record.class);

    /**
     * Holding deletion and discarding each have an action checked on the record and one checked on
     * the RecordHolding itself.
     */
    public static final Action<Record> RECORD_HOLDING_DELETE_OF_RECORD = Action.withSubject("RecordHoldingDeleteOfRecord", Record.class);

    public static final Action<Record> RECORD_HOLDING_DISCARD_OF_RECORD = Action.withSubject("RecordHoldingDiscardOfRecord", Record.class);

    public static final Action<RecordHolding> RECORD_HOLDING_DELETE = Action.withSubject("RecordHoldingDelete", RecordHolding.class);

    public static final Action<RecordHolding> RECORD_HOLDING_DISCARD = Action.withSubject("RecordHoldingDiscard", RecordHolding.class);

    /**
     * Merging is checked separately on the record merged from and on the record merged to.
     */
    public static final Action<Record> RECORD_MERGE_FROM = Action.withSubject("RecordMergeFrom", Record.class);

    public static final Action<Record> RECORD_MERGE_TO = Action.withSubject("RecordMergeTo", Record.class);

    public static final Action<Record> FILES_MANAGE_OF_RECORD = Action.withSubject("FilesManageOfRecord", Record.class);

    public static final Action<Void> RECORD_OPERATION_SEARCH = Action.withoutSubject("RecordOperationSearch");

    public static final Action<Void> RECORD_REQUEST_SEARCH = Action.withoutSubject("RecordRequestSearch");

    public static final Action<Record> RECORD_OPERATIONS_SHOW_OF_RECORD = Action.withSubject("RecordOperationsShowOfRecord", Record.class);

    public static final Action<Record> RECORD_REVISIONS_SHOW_OF_RECORD = Action.withSubject("RecordRevisionsShowOfRecord", Record.class);

    public static final Action<Record> RECORD_INFORMATION_SHOW_OF_RECORD = Action.withSubject("RecordInformationShowOfRecord", Record.class);

    /**
     * This utility action takes a RecordIdFondPair rather than a whole Record as its subject,
     * while the next one takes a Fond.
     */
    public static final Action<RecordIdFondPair> RECORD_UTILITY_ACTION_OF_RECORD = Action.withSubject("RecordUtilityActionOfRecord", RecordIdFondPair.class);

    public static final Action<Fond> RECORD_UTILITY_ACTION_OF_FOND = Action.withSubject("RecordUtilityActionOfFond", Fond.class);

    /**
     * The id "RecordSearchIn" is shorter than the constant name; the id string, not the field
     * name, is what the action is created with.
     */
    public static final Action<Datasource> RECORD_SEARCH_IN_DATASOURCE = Action.withSubject("RecordSearchIn", Datasource.class);

}
