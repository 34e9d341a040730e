/*
 * Rejects a reader deletion command when the user is the source of a membership relation. It loads
 * all relations of the user and throws an exception built by the injected factory. When the
 * command's ignore flag is set, no relations are loaded at all.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.user.relation.RelationType;
import cz.sollania.portaro.user.relation.UserRelationLoader;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Refuses the deletion of a user who is a member of a group (e.g. of a family), unless the command
 * ignores it.
 */
@RequiredArgsConstructor
public class CheckIsMemberOfGroup implements CommandInterceptor<ReaderDeletionCommand> {

    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final Function<String, ? extends RuntimeException> exceptionFactory;

    @Override
    public void check(@NonNull ReaderDeletionCommand command) {
        if (command.ignoreUserIsMemberOfGroup()) {
            return;
        }
        // Only a membership in which this user is the source counts, so a relation where he is the
        // target of a membership does not block deletion.
        boolean member = userRelationLoader.getAllByUser(command.user()).stream()
                .anyMatch(relation -> relation.getRelationType() == RelationType.SOURCE_IS_MEMBER_OF_TARGET
                        && Objects.equals(relation.getSource().getId(), command.user().getId()));
        if (member) {
            // The factory gets a message with the user's id and decides which exception type is
            // thrown.
            throw exceptionFactory.apply("User %s is member of a group".formatted(command.user().getId()));
        }
    }
}
