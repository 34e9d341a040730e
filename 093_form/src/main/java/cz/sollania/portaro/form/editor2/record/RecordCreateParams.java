/*
 * Holds the optional settings for creating a record from a record editor: a kind, a root fond, a
 * fond and the field type to focus, any of which may be null; each @With method returns a copy
 * with one value replaced.
 */
package cz.sollania.portaro.form.editor2.record;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.With;

import org.springframework.lang.Nullable;

public record RecordCreateParams(

        @With
        @Nullable
        String kind,

        @With
        @Nullable
        LabeledIdentified<Integer> rootFond,

        @With
        @Nullable
        LabeledIdentified<Integer> fond,

        @With
        @Nullable
        String focusedFieldTypeId

) {

    /**
     * All four values start as null.
     */
    public static RecordCreateParams createEmpty() {
        return new RecordCreateParams(
                null,
                null,
                null,
                null
        );
    }

    @Nullable
    public String kind() {
        return this.kind;
    }

    @Nullable
    public LabeledIdentified<Integer> fond() {
        return this.fond;
    }

    @Nullable
    public String focusedFieldTypeId() {
        return this.focusedFieldTypeId;
    }

}
