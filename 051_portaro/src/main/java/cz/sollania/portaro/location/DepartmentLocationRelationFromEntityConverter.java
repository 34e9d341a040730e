/*
 * Turns def_pujc_lok rows into department-location links. All departments are loaded in one batch
 * by id, and each location is loaded separately.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Rows of def_pujc_lok to department-location links; departments and locations are loaded by id.
 */
@RequiredArgsConstructor
public class DepartmentLocationRelationFromEntityConverter implements Converter<List<DepartmentLocationRelationEntity>, List<DepartmentLocationRelation>> {

    @NonNull private final AllByIdsLoadable<Department, Integer> departmentLoader;
    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;

    @Override
    public @NonNull List<DepartmentLocationRelation> convert(@NonNull List<DepartmentLocationRelationEntity> source) {
        // This relies on getAllByIds returning departments in the same order and number as the ids
        // passed, since departments are paired with rows by index below.
        List<Department> departments = departmentLoader.getAllByIds(ListUtil.convert(source, DepartmentLocationRelationEntity::getDepartmentId));
        List<DepartmentLocationRelation> relations = new ArrayList<>(source.size());
        for (int i = 0; i < source.size(); i++) {
            // Locations are looked up one at a time, one lookup per row.
            relations.add(new DepartmentLocationRelation(departments.get(i), locationLoader.getById(source.get(i).getLocationId())));
        }
        return relations;
    }
}
