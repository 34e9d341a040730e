/*
 * Describes a legacy top field or subfield: the record it belongs to, its index among fields with
 * the same code, and a typed value. nestedBrowse flattens a field tree into one stream, and order
 * defaults to the same-code index.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.commons.object.ValuableRecord;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordIdentifier;

import jakarta.validation.constraints.Min;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.NonNull;

public interface LegacyRecordFieldable<V extends LegacyRecordFieldValue> extends ValuableRecord<@NonNull V>, NonNullOrderedRecord {

    /**
     * Streams the given top fields followed by their nested fields via ListUtil.nestedBrowseExt.
     * Only fields whose value is a LegacyRecordFieldSubfieldsValue supply children; record and
     * simple values return an empty stream, so the descent stops there.
     */
    static Stream<LegacyRecordFieldable<?>> nestedBrowse(Collection<? extends LegacyRecordFieldable<?>> primaryTopfields) {
        return ListUtil.nestedBrowseExt(primaryTopfields.stream(), topfield -> {
            LegacyRecordFieldValue fieldValue = topfield.value();
            if (fieldValue instanceof LegacyRecordFieldSubfieldsValue subfieldsValue) {
                return subfieldsValue.subfields().stream();
            } else {
                return Stream.empty();
            }
        });
    }
    
    @NonNull
    RecordIdentifier recordIdentifier();
    
    @NonNull
    @Min(0)
    Integer sameCodeIndex();

    @NonNull
    @Override
    V value();

    @NonNull
    @Min(0)
    default Integer order() {
        return sameCodeIndex();
    }
    
}
