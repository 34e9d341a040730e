/*
 * Returns a list of items of type E for the records and fields described by a RecordSpecSet.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import java.util.List;

import lombok.NonNull;

public interface RecordFieldLoader<E> {

    List<E> getAll(@NonNull RecordSpecSet recordSpecSet);

}
