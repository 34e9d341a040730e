/*
 * Contract for upserting a record holding from a command on behalf of the authenticated user.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.auth.UserAuthentication;

public interface RecordHoldingCreator {

    RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command, UserAuthentication userAuthentication);

}
