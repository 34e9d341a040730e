package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.registration.UserRegistrationHelper;
import cz.sollania.portaro.user.relation.UserRelationsHelper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Members of a family do not pay their own registration fee: their registration fee debts are set
 * to zero (in one transaction).
 */
@Slf4j
@RequiredArgsConstructor
public class DebtCanceler {

    public static final String FAMILY_MEMBER_NOTE = "Uzivatel byl pridan do rodiny - smazan dluh za registracni poplatek";

    @NonNull private final UserRegistrationHelper userRegistrationHelper;
    @NonNull private final UserRelationsHelper userRelationsHelper;
    @NonNull private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    /**
     * Zeroes the registration fee debts of those of the users who are members of a family.
     *
     * @return the saved zeroed debts
     */
    public List<Transaction> cancelRegistrationFeeDebtsOfFamilyMembers(@NonNull Collection<? extends BasicUser> users) {
        List<Transaction> cancellations = users.stream()
                .filter(userRelationsHelper::isMemberOfFamily)
                .flatMap(user -> userRegistrationHelper.getRegistrationFeeDebts(user).stream())
                .map(debt -> debt.setToZero(FAMILY_MEMBER_NOTE))
                .toList();
        if (cancellations.isEmpty()) {
            return List.of();
        }
        log.info("User(s) [{}] had a registration fee debt. Setting it to zero because they are family members.",
                cancellations.stream().map(transaction -> String.valueOf(transaction.getOwner().getId())).distinct().collect(Collectors.joining(", ")));
        return transactionTemplate.execute(status -> transactionsSaver.save(cancellations));
    }
}
