package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Whether and for whom a user's registration period can be extended, taking his family into
 * account (only the head of a family extends it, for the whole family), and the state of his
 * registration fee.
 */
@Slf4j
@RequiredArgsConstructor
public class UserRegistrationHelper {

    @NonNull private final UserRelationsHelper userRelationsHelper;
    @Getter
    @NonNull private final UserLoader userLoader;
    @NonNull private final RegistrationPeriodService registrationPeriodService;
    @NonNull private final Provider<ZoneId> zoneIdProvider;
    @NonNull private final ContextualProvider<Department, @NonNull Integer> registrationPeriodExtensionThresholdDaysProvider;
    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull private final Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull private final DepartmentAccessor departmentAccessor;

    /**
     * The user alone when he is in no family; the user with all members and representatives of his
     * families when he heads one of them; nobody when he is only a member.
     */
    public Set<BasicUser> getAllRegistrationPeriodExtendableUsers(@NonNull BasicUser user) {
        Set<BasicUser> families = userRelationsHelper.getFamilies(user);
        if (families.isEmpty()) {
            return Set.of(user);
        }
        if (families.stream().anyMatch(family -> userRelationsHelper.isHeadOfFamily(user, family))) {
            return Stream.concat(Stream.of(user), families.stream().flatMap(family -> Stream.concat(Stream.of(family), userRelationsHelper.getFamilyMembersAndRepresentatives(family).stream())))
                    .collect(Collectors.collectingAndThen(Collectors.toMap(BasicUser::getId, u -> u, (first, second) -> first), map -> Set.copyOf(map.values())));
        }
        return Set.of();
    }

    /**
     * A family member who is not its head can not change the registration expiration.
     */
    public boolean canEditRegistrationExpirationDate(@NonNull BasicUser user) {
        return !getAllRegistrationPeriodExtendableUsers(user).isEmpty();
    }

    /**
     * Whether some reader account (on the department) of the users extendable by the user would
     * get a later expiration, and today is within the department's threshold of days before the
     * current expiration (an account without expiration counts when it is not expired).
     */
    public boolean hasAnyRegistrationExtendableUsers(@NonNull BasicUser user, @NonNull Department department) {
        Set<BasicUser> extendableUsers = getAllRegistrationPeriodExtendableUsers(user);
        if (extendableUsers.isEmpty()) {
            return false;
        }
        LocalDate newExpiration = registrationPeriodService.getRegistrationPeriodExtension(user, department).newPeriod().upper();
        int thresholdDays = Objects.requireNonNull(registrationPeriodExtensionThresholdDaysProvider.getOn(department));
        LocalDate today = LocalDate.now(zoneIdProvider.get());
        return extendableUsers.stream()
                .map(userLoader::getUser)
                .flatMap(extendableUser -> extendableUser.roleStreamOn(ReaderRole.class, department))
                .anyMatch(readerRole -> readerRole.getRegistrationExpirationDate()
                        .map(expiration -> (newExpiration == null || newExpiration.isAfter(expiration)) && !today.isBefore(expiration.minusDays(thresholdDays)))
                        .orElseGet(() -> !readerRole.isRegistrationExpired()));
    }

    /**
     * Whether the user's registration fee balance in the department's family is paid (not negative).
     */
    public boolean isRegistrationFeeDebtPaidOff(@NonNull BasicUser user, @NonNull Department department) {
        List<DepartmentedTypedUserAmount> bilances = typedUserBilanceSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                PaymentConstants.SearchParams.OWNER, List.of(user),
                PaymentConstants.SearchParams.AMOUNT_TYPE, List.of(registrationFeeAmountTypeProvider.get()),
                PaymentConstants.SearchParams.TARGET_DEPARTMENT, departmentAccessor.getFamily(department)));
        return new AmountGroup<>(bilances).isPositiveOrZero();
    }

    /**
     * The user's registration fee debt transactions not yet paid off (not cancelled): the fee's payments
     * pay off the oldest debts first, as its balance does.
     */
    public List<Transaction> getRegistrationFeeDebts(@NonNull BasicUser user) {
        AmountType registrationFeeType = registrationFeeAmountTypeProvider.get();
        List<Transaction> feeTransactions = transactionLoader.getAll(user).stream()
                .filter(transaction -> Objects.equals(transaction.getType().getId(), registrationFeeType.getId()))
                .sorted(Comparator.comparing(Transaction::getCreationDate))
                .toList();
        BigDecimal paid = feeTransactions.stream().filter(transaction -> !transaction.isDebt()).map(Transaction::getSum).reduce(BigDecimal.ZERO, BigDecimal::add);
        List<Transaction> debts = new ArrayList<>();
        for (Transaction debt : feeTransactions.stream().filter(Transaction::isDebt).toList()) {
            paid = paid.add(debt.getSum());
            if (paid.signum() < 0) {
                debts.add(debt);
            }
        }
        return debts;
    }
}
