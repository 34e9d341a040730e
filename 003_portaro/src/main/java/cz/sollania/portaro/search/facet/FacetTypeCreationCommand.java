/*
 * Input for creating a facet type: every FacetType value except the id, which FacetTypeCreator
 * assigns. The two Boolean flags are unboxed into FacetType's boolean fields, so they must not be
 * null.
 */
package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record FacetTypeCreationCommand(
        @NonNull String name,
        @NonNull Integer order,
        @Nullable String definition,
        @NonNull FacetDefinitionType definitionType,
        @NonNull Boolean exemplarType,
        @NonNull Boolean enabled,
        @NonNull SortingItem sorting,
        @NonNull FacetScope scope,
        @NonNull ScalarDatatype datatype
) {}
