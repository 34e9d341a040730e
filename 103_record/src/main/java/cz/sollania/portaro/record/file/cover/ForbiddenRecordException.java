/*
 * Runtime exception raised by CoverService's search check when a record's id is on the
 * department's forbidden list; its user-facing text is a fixed native-language message, and its
 * severity is the constant 2.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public class ForbiddenRecordException extends RuntimeException implements UserFriendlyException, SeveritedException {

    public ForbiddenRecordException(@NonNull Record razeni) {
        super("Record " + razeni + " is forbidden");
    }

    @Override
    public Text getText() {
        return Texts.ofNative("Záznam je zakázaný");
    }

    @Override
    public int getSeverity() {
        return 2;
    }
}
