/*
 * Zeroes the registration fee debts of everyone a paying family or family head covers.
 * cancelFamilyMembersDebts checks the payer's role, gathers the covered users, and loads each of
 * them except the payer. It then zeroes each of their registration fee debts with a note localized
 * for the department and saves all the changed transactions together inside one
 * TransactionTemplate transaction.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.relation.UserRelationsHelper;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Once the registration fee of a family is paid (by the family or its head), the registration fee
 * debts of the other users the family registration covers are cancelled (set to zero, in one
 * transaction).
 */
@Slf4j
@RequiredArgsConstructor
public class FamilyMembersDeptCanceler {

    @NonNull private final UserLoader userLoader;
    @NonNull private final UserRegistrationHelper userRegistrationHelper;
    @NonNull private final UserRelationsHelper userRelationsHelper;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    /**
     * @return the saved zeroed debts (empty when the payer is no family and heads none)
     */
    public List<Transaction> cancelFamilyMembersDebts(@NonNull BasicUser payer, @NonNull Department ctx) {
        // A payer that is neither a family nor a family head gets an empty list at once, with
        // nothing loaded or saved.
        if (!userRelationsHelper.isFamily(payer) && !userRelationsHelper.isHeadOfFamily(payer)) {
            return List.of();
        }
        // A family head covers the users his registration extension reaches; when the payer is the
        // family itself, its members and representatives replace that set.
        Set<BasicUser> familyUsers = userRegistrationHelper.getAllRegistrationPeriodExtendableUsers(payer);
        if (userRelationsHelper.isFamily(payer)) {
            familyUsers = userRelationsHelper.getFamilyMembersAndRepresentatives(payer);
        }
        String note = localizer.localize(Texts.ofMessageCodedOrNative("user.registration.FamilyFeePaidDebtCancelled",
                "Registracni poplatek zaplacen za rodinu - smazan dluh za registracni poplatek"), ctx);
        // Users are matched to the payer by id, so the payer's own debts stay even if the set
        // holds another instance of him; each other user is loaded through userLoader before his
        // debts are read, and every debt becomes a zeroed transaction carrying the note.
        List<Transaction> cancellations = familyUsers.stream()
                .filter(user -> !Objects.equals(user.getId(), payer.getId()))
                .map(userLoader::getUser)
                .flatMap(user -> userRegistrationHelper.getRegistrationFeeDebts(user).stream())
                .map(debt -> debt.setToZero(note))
                .toList();
        // Nothing is saved or logged when no covered user has a registration fee debt.
        if (cancellations.isEmpty()) {
            return List.of();
        }
        log.info("Cancelling registration fee debts of family members of {} after the fee was paid", payer);
        // Saving the whole list in one transaction means a failing save rolls back every zeroed
        // debt, not just some of them.
        return transactionTemplate.execute(status -> transactionsSaver.save(cancellations));
    }
}
