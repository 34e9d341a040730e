/*
 * Maps each department-location link to a def_pujc_lok row holding only the two ids, keeping list
 * order.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Department-location links to rows of def_pujc_lok.
 */
public class DepartmentLocationRelationToEntityConverter implements Converter<List<DepartmentLocationRelation>, List<DepartmentLocationRelationEntity>> {

    @Override
    public @NonNull List<DepartmentLocationRelationEntity> convert(@NonNull List<DepartmentLocationRelation> source) {
        // The entity constructor rejects a null id, so a location must be saved before its links
        // are converted.
        return ListUtil.convert(source, relation -> new DepartmentLocationRelationEntity(
                relation.getDepartment().getId(),
                relation.getLocation().getId()
        ));
    }
}
