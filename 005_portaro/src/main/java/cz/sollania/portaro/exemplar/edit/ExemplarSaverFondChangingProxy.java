package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordSaveCommand;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.edit.RecordEditationEvent;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * After saving an exemplar whose record is in one of the given fonds (records that become a
 * regular document with their first exemplar), moves the record to the default document fond.
 */
@RequiredArgsConstructor
public class ExemplarSaverFondChangingProxy implements Saver<EditedExemplar, Exemplar> {

    @NonNull private final Saver<EditedExemplar, Exemplar> target;
    @NonNull private final Collection<Integer> fondsToConvertToDefault;
    @NonNull private final Provider<@NonNull Fond> defaultDocumentFondProvider;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final RecordSaver recordSaver;

    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        Exemplar saved = target.save(exemplar);
        // A copy is changed, so a refused save leaves the loaded (cached) record in its fond.
        Record record = recordLoader.getById(saved.getRecordId()).copy();
        if (fondsToConvertToDefault.contains(record.getFond().getId())) {
            record.setFond(defaultDocumentFondProvider.get());
            // saved as a fond change, so the record's operations list it (as the editor's fond change)
            recordSaver.save(RecordSaveCommand.createStandard(record, exemplar.getCtx(), exemplar.getCtx(), exemplar.getCurrentAuth(),
                    List.of(RecordEditationEvent.createRecordEvent(record.getId(), RecordEditationEvent.Type.RECORD_FOND_CHANGE)), false));
        }
        return saved;
    }
}
