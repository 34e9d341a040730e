/*
 * Declares the actions that record security checks refer to. Actions made with withoutSubject are
 * typed Void and carry no object. Those made with withSubject name the class of the object being
 * checked, such as a record, fond, kind string, holding or datasource. SecuredRecordSaver checks
 * RECORD_CREATE or RECORD_EDIT before it saves an active record.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.security.Action;

public class RecordSecurityActions {

    public static final Action<Void> RECORDS_SHOW = Action.withoutSubject("RecordsShow");
    public static final Action<Record> RECORD_SHOW = Action.withSubject("RecordShow", Record.class);
    public static final Action<Record> RECORD_EDIT = Action.withSubject("RecordEdit", Record.class);
    /**
     * Creation can be checked at four levels of detail: creating anything, a kind named by a
     * String, a given fond, and a concrete record.
     */
    public static final Action<Void> RECORDS_CREATE = Action.withoutSubject("RecordCreateAny");

    public static final Action<String> RECORD_CREATE_OF_KIND = Action.withSubject("RecordCreateOfKind", String.class);

    public static final Action<Fond> RECORD_CREATE_OF_FOND = Action.withSubject("RecordCreateOfFond", Fond.class);
    public static final Action<Record> RECORD_CREATE = Action.withSubject("RecordCreate", Record.class);

    public static final Action<Record> RECORD_HOLDING_DELETE_OF_RECORD = Action.withSubject("RecordHoldingDeleteOfRecord", Record.class);
    public static final Action<RecordHolding> RECORD_HOLDING_DELETE = Action.withSubject("RecordHoldingDelete", RecordHolding.class);
    /**
     * Merging is split into a source check and a target check, each on its own record.
     */
    public static final Action<Record> RECORD_MERGE_FROM = Action.withSubject("RecordMergeFrom", Record.class);
    public static final Action<Record> RECORD_MERGE_TO = Action.withSubject("RecordMergeTo", Record.class);

    public static final Action<Void> RECORD_OPERATION_SEARCH = Action.withoutSubject("RecordOperationSearch");
    public static final Action<Void> RECORD_REQUEST_SEARCH = Action.withoutSubject("RecordRequestSearch");
    public static final Action<Record> RECORD_OPERATIONS_SHOW_OF_RECORD = Action.withSubject("RecordOperationsShowOfRecord", Record.class);

    public static final Action<Datasource> RECORD_SEARCH_IN_DATASOURCE = Action.withSubject("RecordSearchIn", Datasource.class);
}
