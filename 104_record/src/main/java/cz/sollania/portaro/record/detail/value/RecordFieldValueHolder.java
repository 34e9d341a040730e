package cz.sollania.portaro.record.detail.value;

import lombok.NonNull;

/**
 * Represents a value which is part of a record with an ID.
 *
 */
public interface RecordFieldValueHolder extends FieldValueHolder {

    /**
     * Narrows the value to a record reference, so holders of this type always point at a record or
     * the missing-id marker.
     */
    @Override
    @NonNull RecordFieldValue value();

}
