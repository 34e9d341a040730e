package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.object.repo.Deleter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the checks of the interceptor (debts, loans, group relations...) before the deletion; a
 * failing check throws and nothing is deleted.
 */
@RequiredArgsConstructor
public class InterceptingReaderDeleter implements Deleter<ReaderDeletionCommand> {

    @NonNull private final Deleter<ReaderDeletionCommand> readerDeleter;
    @NonNull private final CommandInterceptor<ReaderDeletionCommand> interceptor;

    @Override
    public void delete(@NonNull ReaderDeletionCommand command) {
        readerDeleter.delete(interceptor.process(command));
    }
}
