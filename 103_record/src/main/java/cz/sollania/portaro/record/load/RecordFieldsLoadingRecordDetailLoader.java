/*
 * Adapts RecordFieldsLoader to the AllByIdsLoadable contract, with Record objects serving as the
 * ids. Each record is reduced to its id-fond pair, and the loader returns the matching field
 * containers.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.ListUtil.convertStrict;
import static lombok.AccessLevel.PRIVATE;

/**
 * Loads record details (field containers) for given records.
 */
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("recordFieldsLoader")))
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class RecordFieldsLoadingRecordDetailLoader implements AllByIdsLoadable<IdentifiedFieldContainer, Record> {

    @NonNull
    RecordFieldsLoader recordFieldsLoader;

    @Override
    public List<IdentifiedFieldContainer> getAllByIds(@NonNull List<Record> records) {
        // An empty input short-circuits to an immutable empty list without calling the loader.
        if (records.isEmpty()) {
            return List.of();
        }

        // convertStrict maps every record through idFondPair. How many containers come back and in
        // what order is decided by the RecordFieldsLoader implementation.
        return recordFieldsLoader.load(convertStrict(records, Record::idFondPair));
    }

}
