/*
 * Turns an opac_search_keys row into a CustomSearchField. The row's name becomes the field id, and
 * a stored datatype name is resolved through the injected loader.
 */
package cz.sollania.portaro.search.field;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * A row without datatype searches text.
 */
@RequiredArgsConstructor
public class EntityToCustomSearchFieldConverter implements Converter<CustomSearchFieldEntity, CustomSearchField> {

    @NonNull
    private final ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader;

    @Override
    public CustomSearchField convert(@NonNull CustomSearchFieldEntity entity) {
        // The TEXT fallback is used directly, so only stored names go to the loader. Facet type
        // rows fall back to FACET_VALUE instead.
        ScalarDatatype datatype = entity.getDatatype() == null ? CoreConstants.Datatype.TEXT : scalarDatatypeLoader.getById(entity.getDatatype());
        return new CustomSearchField(entity.getId(), datatype);
    }
}
