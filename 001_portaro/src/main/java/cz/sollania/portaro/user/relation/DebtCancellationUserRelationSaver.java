/*
 * Wraps another relations saver and, after it saves, cancels registration-fee debts of users the
 * command makes members of a family. Only upserted member-of relations are examined; deleted
 * relations play no part, and the same command object is returned.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.edit.DebtCanceler;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"delegate", "userRelationsHelper", "debtCanceler"}))
@Slf4j
public class DebtCancellationUserRelationSaver implements Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> {

    @NonNull
    private final Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> delegate;
    @NonNull
    private final UserRelationsHelper userRelationsHelper;
    @NonNull
    private final DebtCanceler debtCanceler;

    @Override
    public UserRelationsSaveCommand save(UserRelationsSaveCommand userRelationsSaveCommand) {
        // The delegate runs first so relations are stored before debts change; if it throws, no
        // debts are cancelled. Its return value is ignored.
        delegate.save(userRelationsSaveCommand);
        // Debts are cancelled for every "member of" source in the request whose target is a family.
        List<BasicUser> newFamilyMembers = userRelationsSaveCommand.userRelationsToUpsert().stream()
                .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()))
                .filter(userRelation -> userRelationsHelper.isFamily(userRelation.getTarget()))
                .map(UserRelation::getSource)
                .collect(Collectors.toList());
        // The canceler is called only when at least one new family member was found, once with the
        // whole list.
        if (!newFamilyMembers.isEmpty()) {
            debtCanceler.cancelRegistrationFeeDebtsOfFamilyMembers(newFamilyMembers);
        }
        return userRelationsSaveCommand;
    }

}
