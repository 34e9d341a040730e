/*
 * Immutable holder for the search-or-edit editor's three nullable settings; the editor's helpers
 * copy it through the generated with methods, starting from getEmptyOptions when no options exist
 * yet.
 */
package cz.sollania.portaro.form.editor2.searchoredit;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.lang.Nullable;

@With
@Accessors(fluent = true)
record SearchOrEditValueEditorOptions (

        @Nullable StaticSearchParams searchParams,
        @Nullable Boolean immediatelyTriggerSearch,
        @Nullable Boolean allowToDeleteValue
) implements ValueEditorOptions {

    static SearchOrEditValueEditorOptions getEmptyOptions() {
        return new SearchOrEditValueEditorOptions(null, null, null);
    }
}
