package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.relation.UserRelationsBySourceUserDeleteCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes the reader account of a user in one transaction: the account is marked deleted, the
 * user's memberships are removed, and a user who has no other role than reader is deleted as a
 * whole.
 */
@RequiredArgsConstructor
public class ReaderDeleter implements Deleter<ReaderDeletionCommand> {

    @NonNull private final Deleter<UserRelationsBySourceUserDeleteCommand> userRelationsBySourceUserDeleter;
    @NonNull private final Deleter<UserSoftDeletionCommand> userSoftDeleter;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Deleter<ReaderSoftDeletionCommand> readerSoftDeleter;
    @NonNull private final Runnable saveTransactionAuthenticator;
    @NonNull private final List<Consumer<User>> relatedItemDeleters = new ArrayList<>();

    /**
     * Deleter of the reader's related items (reservations, circulations...), run in the deletion
     * transaction before the reader account is deleted.
     */
    public void addRelatedItemDeleter(@NonNull Consumer<User> relatedItemDeleter) {
        relatedItemDeleters.add(relatedItemDeleter);
    }

    @Override
    public void delete(@NonNull ReaderDeletionCommand command) {
        transactionTemplate.executeWithoutResult(status -> {
            saveTransactionAuthenticator.run();
            relatedItemDeleters.forEach(deleter -> deleter.accept(command.user()));
            readerSoftDeleter.delete(new ReaderSoftDeletionCommand(command.user(), command.ctx(), command.currentAuth()));
            userRelationsBySourceUserDeleter.delete(new UserRelationsBySourceUserDeleteCommand(command.user(), command.ctx()));
            boolean onlyReader = command.user().getUserRoles().stream().allMatch(ReaderRole.class::isInstance);
            if (onlyReader) {
                userSoftDeleter.delete(new UserSoftDeletionCommand(command.user(), command.ctx(), command.currentAuth()));
            }
        });
    }
}
