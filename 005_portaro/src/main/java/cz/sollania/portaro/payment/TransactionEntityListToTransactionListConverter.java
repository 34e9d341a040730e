/*
 * Turns stored transaction entities, which carry only ids, into transactions with their owner,
 * cashier, amount type and departments resolved. The owner and cashier ids of the whole list are
 * gathered first and loaded in one call to the users loader. Each entity is then mapped in input
 * order: users are looked up in that map, while amount types and departments are loaded one id at
 * a time.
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
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Resolves the ids of transaction entities to users (owners and cashiers loaded at once),
 * departments and amount types.
 */
@RequiredArgsConstructor
public class TransactionEntityListToTransactionListConverter implements Converter<List<TransactionEntity>, List<Transaction>> {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUsersLoader;
    @NonNull private final ByIdLoadable<AmountType, Integer> amountTypeLoader;

    @Override
    public List<Transaction> convert(@NonNull List<TransactionEntity> entities) {
        // An empty list returns at once, so the users loader is never called with an empty id
        // list.
        if (entities.isEmpty()) {
            return List.of();
        }
        // Null cashier ids are dropped. distinct keeps one id per user, so an owner 7 who is also
        // cashier 7 is requested once as id 7.
        List<Integer> userIds = entities.stream().flatMap(e -> Stream.of(e.getOwnerId(), e.getCashierId())).filter(id -> id != null).distinct().toList();
        // The merge function keeps the first user if the loader returns the same id twice, where
        // toMap would otherwise throw. An id the loader does not return leaves users.get giving
        // null for it.
        Map<Integer, BasicUser> users = basicUsersLoader.getAllByIds(userIds).stream()
                .collect(Collectors.toMap(BasicUser::getId, Function.identity(), (a, b) -> a));
        // A null cashier id also yields a null cashier, because the map has no null key. The
        // cashier department is loaded only when its id is set.
        return entities.stream()
                .map(e -> new Transaction(
                        e.getId(),
                        users.get(e.getOwnerId()),
                        e.getSum(),
                        amountTypeLoader.getById(e.getTypeId()),
                        departmentLoader.getById(e.getDepartmentId()),
                        users.get(e.getCashierId()),
                        e.getCashierDepartmentId() == null ? null : departmentLoader.getById(e.getCashierDepartmentId()),
                        e.getCreationDate(),
                        e.getPaymentId(),
                        e.getNote()))
                .toList();
    }
}
