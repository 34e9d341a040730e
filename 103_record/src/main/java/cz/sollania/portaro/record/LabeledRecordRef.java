/*
 * Serializable reference pairing a record's UUID and fond with a display text, built either from
 * an ID-fond pair or from a record.
 */
package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledReference;
import cz.sollania.portaro.record.fond.SimpleFondResponse;

import java.util.UUID;

import lombok.NonNull;

/**
 * Labeled reference to a record
 */
public record LabeledRecordRef(
        @NonNull UUID id,
        @NonNull SimpleFondResponse fond,
        @NonNull Text text) implements LabeledReference<UUID> {
    /**
     * The UUID is unwrapped from the pair's id wrapper and the fond is converted to its simple
     * response form.
     */
    public static LabeledRecordRef ofRecordLink(@NonNull RecordIdFondPair link, @NonNull Text text) {
        return new LabeledRecordRef(
                link.id().id(),
                SimpleFondResponse.mapFromFond(link.fond()),
                text);
    }
    /**
     * Takes both the pair and the display text from the record itself.
     */
    public static LabeledRecordRef ofRecordLink(@NonNull Record record) {
        return ofRecordLink(record.idFondPair(), record.getText());
    }
    /**
     * Annotated so JSON output includes the constant kind "record" alongside the components.
     */
    @JsonProperty
    public @NonNull String kind() {
        return "record";
    }
}
