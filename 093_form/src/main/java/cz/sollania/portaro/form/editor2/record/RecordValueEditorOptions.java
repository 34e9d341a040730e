/*
 * Groups the three parameter sets a record editor's options carry, search, create and edit, where
 * Lombok's @NonNull makes construction, including each @With copy, reject a null part.
 */
package cz.sollania.portaro.form.editor2.record;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;

import lombok.NonNull;
import lombok.With;

public record RecordValueEditorOptions(

        @With
        @NonNull
        StaticSearchParams searchParams,

        @With
        @NonNull
        RecordCreateParams createParams,

        @With
        @NonNull
        RecordCreateParams editParams

) implements ValueEditorOptions {

    /**
     * Each part is its type's empty instance, never null.
     */
    public static RecordValueEditorOptions getEmptyOptions() {
        return new RecordValueEditorOptions(
                StaticSearchParams.createEmpty(),
                RecordCreateParams.createEmpty(),
                RecordCreateParams.createEmpty()
        );
    }

}
