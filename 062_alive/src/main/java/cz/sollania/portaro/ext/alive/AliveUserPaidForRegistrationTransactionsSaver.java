/*
 * Sends registration-fee payments to the Alive service. For each transaction in a batch, a chain
 * of checks runs in a fixed order: Alive verification must be enabled on the cashier department,
 * the owner must be a person holding an ISIC card, the transaction must be a payment of the
 * registration-fee amount type, and the owner's registration-fee balance over the department
 * family must not be negative. Transactions that pass every check get a verification id looked up
 * for the person, and the sum is then sent. The owner is loaded from the user loader twice, once
 * in the card check and once when sending.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Slf4j
@RequiredArgsConstructor
public class AliveUserPaidForRegistrationTransactionsSaver implements Consumer<List<Transaction>> {

    @NonNull
    ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    UserByBasicUserLoader userLoader;
    @NonNull
    Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull
    HierarchyLoader<Department> departmentAccessor;
    @NonNull
    ContextualProvider<Department, @NonNull Boolean> aliveVerifyEnabledProvider;
    @NonNull
    AlivePersonVerificationIdGetter alivePersonVerificationIdGetter;
    @NonNull
    AliveTransactionSender aliveTransactionSender;

    @Override
    public void accept(List<Transaction> transactions) {
        // Each transaction goes through the filters lazily and in this order, so the balance
        // search only runs for registration-fee payments made by card holders in enabled
        // departments.
        transactions
                .stream()
                .filter(this::isAliveApiEnabled)
                .filter(this::userHasIsicCard)
                .filter(this::isRegistrationFeePayment)
                .filter(this::isRegistrationFeeDebtPayoffed)
                .forEach(this::sendTransaction);
    }

    private boolean userHasIsicCard(Transaction t) {
        User user = userLoader.getUser(t.getOwner());
        // Owners that are not a Person fail the pattern match and are rejected, just like persons
        // with an empty card list.
        return user instanceof Person person && !person.isicCards().isEmpty();
    }

    private boolean isAliveApiEnabled(Transaction transaction) {
        // The flag comes from the cashier department, while the balance check below uses the
        // transaction's own department.
        return aliveVerifyEnabledProvider.getOn(transaction.getCashierDepartment());
    }

    private boolean isRegistrationFeePayment(Transaction t) {
        // Both conditions must hold, so a registration-fee transaction that is not a payment is
        // skipped.
        return
                registrationFeeAmountTypeProvider.get().equals(t.getType())
                        && t.isPayment();
    }

    private boolean isRegistrationFeeDebtPayoffed(Transaction t) {

        // The department list loaded in FAMILY scope becomes the target-department filter, so the
        // balance adds up entries across all of those departments.
        List<Department> departmentSubtree = departmentAccessor.getAllByScope(t.getDepartment(), HierarchyLoadScope.FAMILY);

        List<DepartmentedTypedUserAmount> bilances = typedUserBilanceSearchLoader
                .getContent(
                        RangePaging.forAll(),
                        StaticParamsModifier.of(
                                PaymentConstants.SearchParams.OWNER, List.of(t.getOwner()),
                                PaymentConstants.SearchParams.AMOUNT_TYPE, List.of(registrationFeeAmountTypeProvider.get()),
                                PaymentConstants.SearchParams.TARGET_DEPARTMENT, departmentSubtree
                        )
                );

        // If debts count as negative, a -500 fee followed by a +500 payment sums to 0 and passes.
        // A +300 payment leaves -200, which is logged below and rejected.
        if (new AmountGroup(bilances).isPositiveOrZero()) {
            return true;
        }

        log.info("Not paid whole registration fee debt of {}", t.getOwner());

        return false;

    }

    private void sendTransaction(Transaction t) {
        try {
            User user = userLoader.getUser(t.getOwner());
            if (user instanceof Person person) {
                // An empty verification id means nothing is sent for this person.
                alivePersonVerificationIdGetter.getVerificationId(t.getCashierDepartment(), person)
                        .ifPresent(id ->
                                aliveTransactionSender.sendTransaction(
                                        t.getCashierDepartment(),
                                        person,
                                        id,
                                        t.getSum().doubleValue()
                                )
                        );
            }
        } catch (Exception e) {
            // Catching every exception here keeps one failed send from stopping forEach, so the
            // rest of the batch is still processed.
            log.error("Sending Alive transaction failed for person ({}) with response: {}", t.getOwner(), e.getMessage(), e);
        }
    }

}
