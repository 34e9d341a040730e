/*
 * Immutable Lombok value describing how an editor shows one field type: its style, field id,
 * display type, order, and whether it is an entry element.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;
import lombok.Value;

@Value
public class RichEditableFieldTypeDto
        implements Ordered {

    @NonNull
    Integer styleId;

    @NonNull
    FieldTypeId fieldTypeId;

    @NonNull
    FieldDisplayType fieldDisplayType;

    @NonNull
    Integer order;

    boolean entryElement;
}
