/*
 * Delegates each load or refresh to one of two loaders, asking the provider on every call. True
 * picks mainLoader and false picks altLoader, so the choice can change between calls without
 * rebuilding this object.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SwitchableRecordFieldsLoader implements RecordFieldsLoader {
    @NonNull
    private final Provider<@NonNull Boolean> mainLoaderEnabledProvider;

    @NonNull
    private final RecordFieldsLoader mainLoader;

    @NonNull
    private final RecordFieldsLoader altLoader;

    @Override
    public List<IdentifiedFieldContainer> load(@NonNull List<RecordIdFondPair> recordIdFondPairs) {

        if (mainLoaderEnabledProvider.get()) {
            return mainLoader.load(recordIdFondPairs);
        } else {
            return altLoader.load(recordIdFondPairs);
        }
    }

    @Override
    public IdentifiedFieldContainer refresh(@NonNull Record record) {
        // The provider is asked again here, so a record loaded by one loader may be refreshed by
        // the other if the switch changed in between.
        if (mainLoaderEnabledProvider.get()) {
            return mainLoader.refresh(record);
        } else {
            return altLoader.refresh(record);
        }
    }
}
