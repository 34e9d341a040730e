/*
 * Rebuilds a Payment from its stored row. The payer, cashier and department are loaded by id, and
 * the items are the transactions loaded for the payment id. The dates and the error are copied
 * onto a PaymentBasic, whose state then follows from those dates.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Row of platby_placeni to payment; its items are the transactions booked by the payment.
 */
@RequiredArgsConstructor
public class PaymentFromEntityConverter implements Converter<PaymentEntity, Payment> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final TransactionLoader transactionLoader;

    @Override
    public Payment convert(@NonNull PaymentEntity entity) {
        Department department = departmentLoader.getById(entity.getDepartmentId());
        // Uses the short BasicPayCommand constructor, so the context is the payment's department
        // and the authentication is null.
        BasicPayCommand command = new BasicPayCommand(
                entity.getProvider(),
                basicUserLoader.getById(entity.getPayerId()),
                entity.getCashierId() == null ? null : basicUserLoader.getById(entity.getCashierId()),
                department,
                new AmountGroup<>(transactionLoader.getAllByPayment(entity.getId())));
        PaymentBasic payment = new PaymentBasic(command, entity.getCreateDate());
        payment.setId(entity.getId());
        // Dates are set directly rather than through setNewState, so the stored dates stay as they
        // are and none is reset to now.
        payment.setCancelDate(entity.getCancelDate());
        payment.setPayDate(entity.getPayDate());
        payment.setRefundDate(entity.getRefundDate());
        payment.setTimeoutDate(entity.getTimeoutDate());
        payment.setError(entity.getError());
        return payment;
    }
}
