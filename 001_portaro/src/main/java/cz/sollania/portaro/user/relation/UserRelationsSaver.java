/*
 * Applies a relations save command as one unit: the deleter runs first on the delete list, then
 * the upsert saver on the upsert list, and the saver's result replaces the upsert list in the
 * returned command.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes the relations to delete and then saves the relations to upsert, both in one transaction.
 */
@RequiredArgsConstructor
public class UserRelationsSaver implements Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> {

    @NonNull private final Saver<List<UserRelation>, List<UserRelation>> userRelationsUpsertSaver;
    @NonNull private final Deleter<List<UserRelation>> userRelationsDeleter;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public @NonNull UserRelationsSaveCommand save(@NonNull UserRelationsSaveCommand command) {
        // If anything inside the callback throws, the template rolls the transaction back, so a
        // delete is never kept without its upsert.
        List<UserRelation> upserted = transactionTemplate.execute(status -> {
            if (!command.userRelationsToDelete().isEmpty()) {
                userRelationsDeleter.delete(command.userRelationsToDelete());
            }
            if (command.userRelationsToUpsert().isEmpty()) {
                return List.<UserRelation>of();
            }
            return userRelationsUpsertSaver.save(command.userRelationsToUpsert());
        });
        // execute may return null, so a null result becomes an empty list; the delete list and ctx
        // pass through unchanged.
        return new UserRelationsSaveCommand(command.userRelationsToDelete(), upserted == null ? List.of() : upserted, command.ctx());
    }
}
