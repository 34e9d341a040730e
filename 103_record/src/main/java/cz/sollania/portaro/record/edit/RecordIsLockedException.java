/*
 * Unchecked exception for an edit on a locked record, carrying the record so the user-facing text
 * can name its id and a fixed severity can be reported.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public class RecordIsLockedException extends RuntimeException implements SeveritedException, UserFriendlyException {

    @NonNull
    private final Record record;

    public RecordIsLockedException(@NonNull String message,  @NonNull Record record) {
        super(message);
        this.record = record;
    }

    @Override
    public Text getText() {
        // The user text is built from the record id, not from the constructor message, which is
        // kept only as the exception message.
        return Texts.ofNative("Record(" + record.getId() + ") is locked for editation.");
    }

    @Override
    public int getSeverity() {
        // Severity is always 2, whatever the message or record.
        return 2;
    }
}
