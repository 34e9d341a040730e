/*
 * Turns a def_rez entity into a FacetType by resolving each stored reference through its own
 * loader: definition type and scope by integer id, sorting by string id, datatype by name. Name,
 * order and the two flags are copied as they are.
 */
package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.SearchConstants;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;

/**
 * An empty definition becomes null; a missing datatype is FACET_VALUE.
 */
@RequiredArgsConstructor
public class FacetTypeFromEntityConverter implements Converter<FacetTypeEntity, FacetType> {

    @NonNull private final ByIdLoadable<SortingItem, String> facetTypeSortingLoader;
    @NonNull private final ByIdLoadable<FacetDefinitionType, Integer> facetDefinitionTypeLoader;
    @NonNull private final ByIdLoadable<FacetScope, Integer> facetScopeLoader;
    @NonNull private final ByIdLoadable<ScalarDatatype, String> scalarDatatypeLoader;

    @Override
    public FacetType convert(FacetTypeEntity source) {
        // Arguments must stay in FacetType's field order, because the @Value constructor takes
        // them by position. firstNotNull puts the FACET_VALUE name in place of a null datatype
        // before the lookup, so the datatype loader is not asked for null.
        return new FacetType(
                source.getId(),
                source.getName(),
                source.getOrder(),
                StringUtil.notEmptyString(source.getDefinition()),
                facetDefinitionTypeLoader.getById(source.getDefinitionTypeId()),
                source.getExemplarType(),
                source.getEnabled(),
                facetTypeSortingLoader.getById(source.getSortingId()),
                facetScopeLoader.getById(source.getScopeId()),
                scalarDatatypeLoader.getById(firstNotNull(source.getDatatype(), SearchConstants.Datatype.FACET_VALUE.getName()))
        );
    }
}
