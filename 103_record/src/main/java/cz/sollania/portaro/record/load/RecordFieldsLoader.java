/*
 * Loads field containers for a batch of record id and fond pairs, and separately rebuilds the
 * container of a single already loaded record.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;

import lombok.NonNull;

public interface RecordFieldsLoader {

    List<IdentifiedFieldContainer> load(@NonNull List<RecordIdFondPair> recordIdPairs);

    IdentifiedFieldContainer refresh(@NonNull Record record);

}
