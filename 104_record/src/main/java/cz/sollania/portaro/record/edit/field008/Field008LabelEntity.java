/*
 * Immutable Lombok value pairing a document type code with a described, ordered slot and a flag
 * for whether it is defined; its constructor rejects null arguments.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.object.Ordered;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Value
public class Field008LabelEntity implements Serializable, Ordered {

    @NonNull Integer order;

    @NonNull String documentTypeCode;

    @NonNull String description;

    @NonNull Boolean isDefined;

}
