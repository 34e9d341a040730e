/*
 * Wraps another converter so that records of type "document" and external records are saved before
 * conversion. The delegate then gets a new command with the saved record and the original context.
 * Other records go to the delegate unchanged.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.RecordSaveRequest;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Converter which implicitly saves the record before the conversion.
 **/
@RequiredArgsConstructor
public class LinkedRecordSavingDetailedRecordValueCommandConverter<OUTPUT_VALUE extends FieldValueHolder> implements TypedFieldValueConverter<DetailedRecordValueCommand,
        OUTPUT_VALUE> {

    @NonNull
    private final TypedFieldValueConverter<DetailedRecordValueCommand, OUTPUT_VALUE> delegate;
    @NonNull
    private final Fond sourceRecordAuthorityFond;
    @NonNull
    private final RecordSaver recordSaver;

    @Override
    public @NonNull OUTPUT_VALUE convert(@NonNull DetailedRecordValueCommand command) {
        // The document check runs first, so a record that is both a document and external takes
        // this branch and is not copied by pattern.
        if (command.record().getType().equals("document")) {
            var savingRecord = command.record();
            // The command's own record is changed here: it is marked active and then saved as a
            // source document tied to the configured authority fond.
            savingRecord.setActive(true);

            var savedRecord = recordSaver
                    .save(RecordSaveRequest
                            .createSourceDocument(savingRecord,
                                    command.ctx(),
                                    Set.of(15),
                                    this.sourceRecordAuthorityFond));

            command = new DetailedRecordValueCommand(savedRecord, command.ctx());
        } else if (command.record().isExternal()) {
            // For external records a new record is built from the given one by pattern, and that
            // copy is what is activated and saved.
            var savingRecord = RichRecord.createNewByPattern(command.record());
            savingRecord.setActive(true);
            var savedRecord = recordSaver.save(RecordSaveRequest.createStandard(savingRecord, command.ctx(), Set.of(15)));
            command = new DetailedRecordValueCommand(savedRecord, command.ctx());
        }

        return this.delegate.convert(command);
    }

}
