/*
 * Extends a reader's registration period once a transaction batch contains a registration fee
 * payment that clears the fee debt. Each transaction passes three filters in order, from a cheap
 * type check through a balance search to loading the user, so later, costlier checks run only for
 * survivors. Each survivor triggers an automatic extension via RegistrationExtensionProcessor and
 * then the cancelling of family members' debts in the transaction's department.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class RegistrationPeriodExtenderDecoratorTransactionsSaver implements Consumer<List<Transaction>> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    private final Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull
    private final RegistrationExtensionProcessor registrationExtensionProcessor;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final FamilyMembersDeptCanceler familyMembersDeptCanceler;
    @NonNull
    private final UserRegistrationHelper userRegistrationHelper;

    @Override
    public void accept(List<Transaction> transactions) {
        // Transactions are handled one at a time, and a filter that fails only drops that
        // transaction.
        transactions.stream()
                    .filter(this::isRegistrationFeePayment)
                    .filter(this::isRegistrationFeeDebtPayoffed)
                    .filter(this::isUserRegistrationExtendable)
                    .forEach(t -> extendRegistrationPeriod(t.getOwner(), t.getCashier(), t.getDepartment()));
    }

    private boolean isRegistrationFeePayment(Transaction t) {
        // Only payments whose type id equals 5 pass; other transactions with that type id are
        // ignored.
        return t.getTypeId() == 5 && t.isPayment();
    }

    private boolean isRegistrationFeeDebtPayoffed(Transaction t) {
        // Loads every registration fee balance of the owner, with no paging limit, across the
        // departments in the family scope of the transaction's department, so debts in related
        // departments count too.
        List<DepartmentedTypedUserAmount> bilances = typedUserBilanceSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(PaymentConstants.SearchParams.OWNER, List.of(t.getOwner()), PaymentConstants.SearchParams.AMOUNT_TYPE, List.of(registrationFeeAmountTypeProvider.get()), PaymentConstants.SearchParams.TARGET_DEPARTMENT, departmentAccessor.getAllByScope(t.getDepartment(), HierarchyLoadScope.FAMILY)));
        // A group of balances that is positive or zero means the whole fee debt is paid; a
        // negative group keeps the registration as it is.
        if (new AmountGroup(bilances).isPositiveOrZero()) {
            return true;
        } else {
            log.info("Not paid whole registration fee debt of {}", t.getOwner());
            return false;
        }
    }

    private boolean isUserRegistrationExtendable(Transaction t) {
        // The full user is loaded from the owner so its reader roles and edit permission can be
        // inspected.
        User extendedUser = userRegistrationHelper.getUserLoader().getUser(t.getOwner());
        // A reader role with no expiration date or an expired one qualifies; a user without any
        // reader role never does, nor a family member who is not its head (his registration goes
        // with his family's, the extension would refuse him and fail the payment).
        if ((extendedUser.roleStream(ReaderRole.class).anyMatch(readerRole -> readerRole.getRegistrationExpirationDate().isEmpty())
                || extendedUser.roleStream(ReaderRole.class).anyMatch(ReaderRole::isRegistrationExpired))
                && userRegistrationHelper.canEditRegistrationExpirationDate(extendedUser)) {
            return true;
        } else {
            log.info("Not extending registration period after fee debt payment (reader's registration is still valid or user is not reader) {}", t.getOwner());
            return false;
        }
    }

    private void extendRegistrationPeriod(BasicUser extendedUser, BasicUser extenderBasicUser, Department department) {
        log.info("Extending registration period after payment of fee of {}", extendedUser);
        // The extended user is reloaded as a full User for the command, while the cashier acts as
        // extender under the current authentication.
        registrationExtensionProcessor.autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(
                userRegistrationHelper.getUserLoader().getUser(extendedUser), extenderBasicUser, department, authenticationHolder.getCurrentAuth(), true, true));
        // Family members' debts are cancelled only after the extension call returns, so a failed
        // extension leaves them untouched.
        familyMembersDeptCanceler.cancelFamilyMembersDebts(extendedUser, department);
    }
}
