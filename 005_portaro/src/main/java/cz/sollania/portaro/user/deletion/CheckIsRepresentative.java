/*
 * Rejects a reader deletion command when someone else is represented by this user. It loads all
 * relations of the user and throws an exception built by the injected factory. When the command's
 * ignore flag is set, no relations are loaded.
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
 * Refuses the deletion of a user who represents a group (e.g. is the head of a family), unless
 * the command ignores it.
 */
@RequiredArgsConstructor
public class CheckIsRepresentative implements CommandInterceptor<ReaderDeletionCommand> {

    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final Function<String, ? extends RuntimeException> exceptionFactory;

    @Override
    public void check(@NonNull ReaderDeletionCommand command) {
        if (command.ignoreUserIsRepresentativeOfGroup()) {
            return;
        }
        // The user must be the target of a represented-by relation, meaning another user is
        // represented by him. Being represented himself, as the source, does not block deletion.
        boolean representative = userRelationLoader.getAllByUser(command.user()).stream()
                .anyMatch(relation -> relation.getRelationType() == RelationType.SOURCE_IS_REPRESENTED_BY_TARGET
                        && Objects.equals(relation.getTarget().getId(), command.user().getId()));
        if (representative) {
            throw exceptionFactory.apply("User %s is representative of a group".formatted(command.user().getId()));
        }
    }
}
