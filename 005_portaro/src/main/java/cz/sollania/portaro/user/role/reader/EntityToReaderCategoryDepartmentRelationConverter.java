/*
 * Converts relation entities that hold raw ids into relations that hold loaded Department and
 * ReaderCategory objects. It makes two batch loads, one for each kind, however many entities there
 * are, and then builds each relation by map lookups. The output keeps the input order, minus rows
 * whose ids were not loaded.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Resolves the department and category ids of the rows, each distinct id loaded once. A row whose
 * department or category does not exist (any more) is left out.
 */
@RequiredArgsConstructor
public class EntityToReaderCategoryDepartmentRelationConverter implements Converter<List<? extends ReaderCategoryDepartmentRelationEntity>, List<ReaderCategoryDepartmentRelation>> {

    @NonNull private final AllByIdsLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<ReaderCategory, String> readerCategoryLoader;

    @Override
    public @NonNull List<ReaderCategoryDepartmentRelation> convert(@NonNull List<? extends ReaderCategoryDepartmentRelationEntity> entities) {
        // distinct keeps the same id from being requested twice. The merge function keeps the
        // first object if the loader returns duplicates, where toMap without it would throw
        // IllegalStateException.
        Map<Integer, Department> departments = departmentLoader.getAllByIds(entities.stream().map(ReaderCategoryDepartmentRelationEntity::getDepartmentId).distinct().toList())
                .stream().collect(Collectors.toMap(Department::getId, Function.identity(), (first, second) -> first));
        Map<String, ReaderCategory> readerCategories = readerCategoryLoader.getAllByIds(entities.stream().map(ReaderCategoryDepartmentRelationEntity::getReaderCategoryId).distinct().toList())
                .stream().collect(Collectors.toMap(ReaderCategory::getId, Function.identity(), (first, second) -> first));
        // For example, entities (dept 1, cat "A"), (dept 2, cat "A") and (dept 1, cat "B"), where
        // category "B" was not loaded, give two relations: the first two, in that order.
        return entities.stream()
                .filter(entity -> departments.containsKey(entity.getDepartmentId()) && readerCategories.containsKey(entity.getReaderCategoryId()))
                .map(entity -> new ReaderCategoryDepartmentRelation(entity.getId(), readerCategories.get(entity.getReaderCategoryId()), departments.get(entity.getDepartmentId())))
                .toList();
    }
}
