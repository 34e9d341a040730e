/*
 * Converts transactions back to entities for storage. Owner, amount type, department, cashier and
 * cashier department become their ids, and the other values are passed on as they are, the reverse
 * of the entity-to-transaction converter.
 */
package cz.sollania.portaro.payment;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Transactions to entities of platby (users, departments and amount type as ids).
 */
public class TransactionListToEntityListConverter implements Converter<List<Transaction>, List<TransactionEntity>> {

    @Override
    public List<TransactionEntity> convert(@NonNull List<Transaction> transactions) {
        // Owner, type and department are dereferenced directly, so each transaction needs them. A
        // missing cashier or cashier department becomes a null id.
        return transactions.stream()
                .map(t -> new TransactionEntity(
                        t.getId(),
                        t.getOwner().getId(),
                        t.getSum(),
                        t.getType().getId(),
                        t.getDepartment().getId(),
                        t.getCashier() == null ? null : t.getCashier().getId(),
                        t.getCashierDepartment() == null ? null : t.getCashierDepartment().getId(),
                        t.getCreationDate(),
                        t.getPaymentId(),
                        t.getNote()))
                .toList();
    }
}
