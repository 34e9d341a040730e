/*
 * Fills acceptingExemplarsDeletion with true when it is null and leaves every other field
 * unchanged.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RecordHoldingDeletionRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<RecordHoldingDeletionRequest> {
    @Override
    public RecordHoldingDeletionRequest modify(RecordHoldingDeletionRequest formObject, Department ctx, UserAuthentication currentAuth) {
        // An explicit false is kept as it is. The record is immutable, so the wither returns a new
        // instance, which is why the result is reassigned.
        if (formObject.acceptingExemplarsDeletion() == null){
            formObject = formObject.withAcceptingExemplarsDeletion(true);
        }
        return formObject;
    }
}
