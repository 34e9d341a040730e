/*
 * Deletes a user's outgoing relations. It loads every relation touching him, keeps those where he
 * is the source, and hands them to the relations saver in a save command with the request's
 * department.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes the relations whose source is the given user through the relations saver.
 */
@RequiredArgsConstructor
public class UserRelationsBySourceUserDeleter implements Deleter<UserRelationsBySourceUserDeleteCommand> {

    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final Saver<UserRelationsSaveCommand, ?> userRelationsSaver;

    @Override
    public void delete(@NonNull UserRelationsBySourceUserDeleteCommand command) {
        // The loader also returns relations where the user is the target. Filtering on source id
        // leaves those intact, for example the memberships pointing at a family when the family is
        // deleted.
        List<UserRelation> relationsToDelete = userRelationLoader.getAllByUser(command.sourceUser()).stream()
                .filter(relation -> Objects.equals(relation.getSource().getId(), command.sourceUser().getId()))
                .toList();
        // Nothing to remove, so the saver is not called at all.
        if (relationsToDelete.isEmpty()) {
            return;
        }
        userRelationsSaver.save(new UserRelationsSaveCommand(relationsToDelete, List.of(), command.ctx()));
    }
}
