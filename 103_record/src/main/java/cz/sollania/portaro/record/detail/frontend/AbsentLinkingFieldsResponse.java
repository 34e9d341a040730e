/*
 * Errored-field response for absent linking fields. Alongside the message text and failure type,
 * it carries the link field type id, the linked record identifier and the value field type id
 * named by its components.
 */
package cz.sollania.portaro.record.detail.frontend;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public record AbsentLinkingFieldsResponse(
        @NonNull Text text,
        @NonNull FailedResultType type,
        @NonNull FieldTypeId missingLinkingRecordsLinkFieldTypeId,
        @NonNull RecordIdentifier missingLinkingRecordsLink,
        @NonNull FieldTypeId missingLinkingRecordsValueFieldTypeId
) implements ErroredFieldResponse {
}
