/*
 * Immutable pairing of the record-with-file to attach and the authentication whose active user is
 * written to the record's row; Lombok rejects null for either field.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.file.ObjectWithAttachment;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.Value;

@Value
public class RecordWithAttachmentSaveCommand {

    @NonNull
    ObjectWithAttachment<?extends Record> object;

    @NonNull
    BasicUserAuthentication currentAuth;
}
