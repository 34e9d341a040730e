/*
 * Holds the result of comparing two records: added fields, changed old/new field pairs and removed
 * fields; Lombok @NonNull adds null checks to every component.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.detail.Field;

import java.util.List;

import lombok.NonNull;

public record RecordDiff(@NonNull List<Field<?>> insertions, @NonNull List<Update> updates, @NonNull List<Field<?>> deletions) {

    public record Update(@NonNull Field<?> oldField, @NonNull Field<?> newField) {
    }
}
