/*
 * Contract for collecting field selections, each given as code and repetition lists, then reading
 * back one combined ValFieldGroup.
 */
package cz.sollania.portaro.record.query;

import java.util.List;

import lombok.NonNull;

public interface FieldGroupFiller {

    void add(@NonNull List<String> topfieldCodes, @NonNull List<Integer> fieldReps,
             @NonNull List<String> subfieldCodes, @NonNull List<Integer> subfieldReps);

    ValFieldGroup getResult();

}
