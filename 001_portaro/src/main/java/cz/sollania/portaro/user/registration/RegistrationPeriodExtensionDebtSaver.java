package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.TransactionCreateCommand;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Books the fee of a registration extension as a debt of its owner (the contra of the amount to
 * pay), in its own transaction. A free extension books nothing. The debt is attributed to the
 * extender, or to the system user when the extension has no extender or an anonymous one.
 */
@Slf4j
@RequiredArgsConstructor
public class RegistrationPeriodExtensionDebtSaver {

    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final TransactionCreator transactionCreator;

    public void saveDebt(@NonNull RegistrationPeriodExtension extension, @Nullable BasicUser extenderUser, @NonNull Department department) {
        if (extension.amountToPay().isZero()) {
            return;
        }
        log.info("Saving debt ({}) after registration extension", extension.amountToPay());
        // the anonymous visitor registering himself is no cashier: the program's own user books the fee then
        BasicUser cashier = extenderUser != null && extenderUser.isEvided() ? extenderUser : portaroUserProvider.get();
        TransactionCreateCommand command = new TransactionCreateCommand(department, UserTypedBilance.createContra(extension.amountToPay()), Instant.now(), cashier, department, null);
        transactionTemplate.executeWithoutResult(status -> transactionCreator.createWithoutSecurityCheck(List.of(command), department));
    }
}
