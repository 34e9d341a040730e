/*
 * Flattens a FacetType into its def_rez entity, the reverse of FacetTypeFromEntityConverter.
 * Referenced objects become their ids, and the datatype becomes its name. The definition is copied
 * as is.
 */
package cz.sollania.portaro.search.facet;

import org.springframework.core.convert.converter.Converter;

public class FacetTypeToEntityConverter implements Converter<FacetType, FacetTypeEntity> {

    @Override
    public FacetTypeEntity convert(FacetType source) {
        return new FacetTypeEntity(
                source.getId(),
                source.getName(),
                source.getOrder(),
                source.getDefinition(),
                source.getDefinitionType().getId(),
                source.isExemplarType(),
                source.isEnabled(),
                source.getSorting().getId(),
                source.getScope().getId(),
                source.getDatatype().getName()
        );
    }
}
