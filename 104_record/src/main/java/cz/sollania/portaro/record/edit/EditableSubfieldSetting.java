package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.OrderedRecord;

import lombok.NonNull;

/**
 * Edit settings of one subfield; order drives sorting through OrderedRecord.
 */
public record EditableSubfieldSetting(@NonNull FieldDisplayType displayType,
                                      boolean entryElement,
                                      @NonNull Integer order) implements OrderedRecord {

    /**
     * Fallback for unconfigured subfields: display type HIDDEN, not an entry element, sorted
     * last.
     */
    public static EditableSubfieldSetting unknown() {
        return new EditableSubfieldSetting(FieldDisplayType.HIDDEN, false, LATEST);
    }
}
