package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Decorates a relation saver so that adding members to a family also zeroes their registration fee
 * debt.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"delegate", "transactionLoader", "transactionsSaver"}))
@Slf4j
public class DebtCancellationUserRelationSaver implements Saver<UserRelationsSaveRequest, UserRelationsSaveRequest> {

    @NonNull
    private final Saver<UserRelationsSaveRequest, UserRelationsSaveRequest> delegate;
    @NonNull
    private final TransactionLoader transactionLoader;
    private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;

    @Override
    public UserRelationsSaveRequest save(UserRelationsSaveRequest userRelationsSaveRequest) {
        // Relations are saved first, so a failure here leaves debts untouched.
        delegate.save(userRelationsSaveRequest);
        // Only the first family target found is used for the log message. Debts are cancelled for
        // every "member of" source in the request, even if its target is a different institution.
        Optional<BasicUser> family = userRelationsSaveRequest.getUserRelationsToUpsert().stream()
                .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()))
                .map(UserRelation::getTarget)
                .filter(Institution::isFamily)
                .findFirst();


        if (family.isPresent()) {
            List<Transaction> debtCancellationTransactions = userRelationsSaveRequest.getUserRelationsToUpsert()
                    .stream()
                    .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()))
                    .map(UserRelation::getSource)
                    .map(this::userToCancellationTransaction)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList());
            if (!debtCancellationTransactions.isEmpty()) {
                String users = debtCancellationTransactions.stream().map(Transaction::getOwner).map(BasicUser::getId).map(String::valueOf).collect(Collectors.joining(", "));
                log.info("User(s) [%s] had a registration fee debt. Setting it to zero due to assigning user(s) to family [%s]."
                        .formatted(users, family.get().getId()));
                transactionsSaver.save(debtCancellationTransactions);
            }
        }
        return userRelationsSaveRequest;
    }

    // Zeroes only the first debt in fee category 5 for each user. Users without such a debt
    // produce an empty result and are skipped.
    private Optional<Transaction> userToCancellationTransaction(BasicUser basicUser) {
        return transactionLoader.getAll(basicUser)
                .stream()
                .filter(Transaction::isDebt)
                .filter(transaction -> transaction.getType().getCategory().getId().equals(5))
                .findFirst()
                .map(transaction -> transaction.setToZero("Uzivatel byl pridan do rodiny - smazan dluh za registracni poplatek"));
    }


}
