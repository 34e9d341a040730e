/*
 * Contract for building a ValFieldGroup from repeated field, repetition and subfield selections,
 * read once at the end.
 */
package cz.sollania.portaro.record.query;

import java.util.List;

import lombok.NonNull;

public interface FieldGroupFiller {

    void add(@NonNull List<Integer> fieldNumbers, @NonNull List<Integer> fieldReps, @NonNull List<String> subfieldCodes, @NonNull List<Integer> subfieldReps);

    ValFieldGroup getResult();

}
