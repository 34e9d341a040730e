/*
 * Turns balance rows that hold only ids into amounts with the owner, type and department resolved.
 * Owners are fetched in one batch call by their distinct ids and then looked up in a map. Each
 * row's type and department are loaded one by one through their loaders. The output keeps the
 * input order and length.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Resolves the ids of balance rows to users (loaded at once), departments and amount types.
 */
@RequiredArgsConstructor
public class EntityListToDepartmentedTypedUserAmountListConverter implements Converter<List<DepartmentedUserTypedBilanceEntity>, List<? extends DepartmentedTypedUserAmount>> {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUsersLoader;
    @NonNull private final ByIdLoadable<AmountType, Integer> amountTypeLoader;

    @Override
    public List<? extends DepartmentedTypedUserAmount> convert(@NonNull List<DepartmentedUserTypedBilanceEntity> entities) {
        // Empty input returns at once, without calling the user loader.
        if (entities.isEmpty()) {
            return List.of();
        }
        // Distinct ids keep the batch request free of repeats when one owner has several rows.
        List<Integer> ownerIds = entities.stream().map(DepartmentedUserTypedBilanceEntity::getOwnerId).distinct().toList();
        // If the loader returns the same user id twice, the first user is kept instead of toMap
        // throwing on the duplicate key.
        Map<Integer, BasicUser> owners = basicUsersLoader.getAllByIds(ownerIds).stream()
                .collect(Collectors.toMap(BasicUser::getId, Function.identity(), (a, b) -> a));
        return entities.stream()
                .map(entity -> new DepartmentedTypedUserAmount(
                        owners.get(entity.getOwnerId()),
                        entity.getSum(),
                        amountTypeLoader.getById(entity.getTypeId()),
                        departmentLoader.getById(entity.getDepartmentId())))
                .toList();
    }
}
