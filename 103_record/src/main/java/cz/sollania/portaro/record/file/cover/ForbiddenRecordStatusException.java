/*
 * Runtime exception raised for a record whose status is forbidden; it keeps the record so it can
 * give both a technical message and a localized text for the user.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public class ForbiddenRecordStatusException extends RuntimeException implements
        UserFriendlyException, SeveritedException {

    @NonNull
    private final Record record;

    public ForbiddenRecordStatusException(@NonNull Record record) {
        super("Record " + record + " has forbidden status " + record.getStatus());
        this.record = record;
    }

    @Override
    public Text getText() {
        // Joins a fixed native text and the status's own localized text through the "{}: {}"
        // pattern, so the user sees the phrase, a colon and the status name.
        return MultiText.ofTexts("{}: {}",
                Texts.ofNative("Z\u00e1znam m\u00e1 zak\u00e1zan\u00fd status"),
                record.getStatus().getText()
        );
    }

    @Override
    public int getSeverity() {
        // Fixed severity of 2, the same for every record and every status.
        return 2;
    }
}
