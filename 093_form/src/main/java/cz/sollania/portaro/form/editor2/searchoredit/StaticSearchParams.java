/*
 * Immutable set of optional search parameters attached to a search-or-edit editor, copied field by
 * field through the generated with methods.
 */
package cz.sollania.portaro.form.editor2.searchoredit;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.List;

import lombok.With;
import lombok.experimental.Accessors;

import org.springframework.lang.Nullable;

/**
 * Jackson leaves out null fields and an empty rootFond list, so unset parameters do not appear in
 * the output.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@With
@Accessors(fluent = true)
public record StaticSearchParams(
        @Nullable String kind,
        @Nullable String type,
        @Nullable String datasource,
        @Nullable String subkind,
        @Nullable String fondType,
        @Nullable String datasourceGroup,
        @Nullable List<? extends LabeledIdentified<Integer>> rootFond) {

    /**
     * Shorthand used by the factories below; the remaining four components, rootFond among them,
     * are set to null.
     */
    public StaticSearchParams(@Nullable String kind, @Nullable String type, @Nullable String datasource) {
        this(kind, type, datasource, null, null, null, null);
    }

    /**
     * All parameters are null, so a default annotation serializes to an empty object.
     */
    public static StaticSearchParams createEmpty() {
        return new StaticSearchParams(null, null, null);
    }

    /**
     * Sets only kind and type; everything else is null.
     */
    public static StaticSearchParams createOfKindAndType(@Nullable String kind, @Nullable String type) {
        return new StaticSearchParams(kind, type, null);
    }
}
