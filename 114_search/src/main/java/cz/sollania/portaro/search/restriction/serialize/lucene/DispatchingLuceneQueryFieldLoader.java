package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.CustomSearchField;
import cz.sollania.portaro.search.field.QueryFieldsBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Lucene fields of a search field: from the static map by field id, else from the dynamic factory
 * (e.g. field type search fields), else the custom search field of that id (its id is the lucene
 * field name), else the field of a facet type (FacetType.toSearchField): the index of the facet's
 * name, as the built-in fields' REZS_* fields are.
 */
@RequiredArgsConstructor
public class DispatchingLuceneQueryFieldLoader implements QueryFieldsBySearchFieldLoader<LuceneQueryField> {

    @NonNull
    private final Map<String, List<LuceneQueryField>> staticFields;
    @NonNull
    private final ByIdOptLoadable<CustomSearchField, String> customSearchFieldLoader;

    @Setter
    @Nullable
    private DynamicFieldToLuceneSearchFieldFactory dynamicFieldToLuceneSearchFieldFactory;

    @Override
    public List<LuceneQueryField> getAllBySearchField(@NonNull SearchField searchField) {
        String id = searchField.id();
        List<LuceneQueryField> staticMapped = staticFields.get(id);
        if (staticMapped != null) {
            return staticMapped;
        }
        if (dynamicFieldToLuceneSearchFieldFactory != null && dynamicFieldToLuceneSearchFieldFactory.supports(id)) {
            return List.of(dynamicFieldToLuceneSearchFieldFactory.getLuceneSearchFieldByExpandedSearchField(id));
        }
        Optional<CustomSearchField> custom = customSearchFieldLoader.findById(id);
        if (custom.isPresent()) {
            return List.of(LuceneQueryField.create(custom.get().id(), custom.get().datatype()));
        }
        if (searchField instanceof BasicSearchField facet && "Facet".equals(facet.getSourceDescription()) && facet.getDatatype() != null) {
            return List.of(LuceneQueryField.create(id, facet.getDatatype()));
        }
        throw new IllegalStateException("Search field %s has no lucene field".formatted(id));
    }
}
