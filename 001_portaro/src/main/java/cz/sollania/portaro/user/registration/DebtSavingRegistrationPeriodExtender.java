package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Decorator that, after extending the period, records the extension fee as a debt transaction.
 */
@Slf4j
@AllArgsConstructor
public class DebtSavingRegistrationPeriodExtender implements RegistrationPeriodExtender {

    @NonNull
    private final RegistrationPeriodExtender delegate;

    @NonNull
    private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;

    @Override
    public RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department) {
        return delegate.getRegistrationPeriodExtension(extendedUser, department);
    }

    @Override
    public void extendPeriodAndSaveUser(BasicUser extendedUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension extension) {
        delegate.extendPeriodAndSaveUser(extendedUser, extenderUser, department, extension);
        // A zero fee creates no transaction.
        if (!extension.getAmountToPay().isZero()) {
            log.info("Saving debt ({}) after registration extension", extension.getAmountToPay());
            // The contra of the amount to pay is booked, attributed to the extender and department
            // rather than the extended user.
            var debtTransaction = Transaction.createNewFromAmount(UserTypedBilance.createContra(extension.getAmountToPay()), extenderUser, department);
            transactionsSaver.save(List.of(debtTransaction));
        }
    }

}
