/*
 * Stores one sending of an SDI request. It draws a new id and saves the sending in a transaction,
 * keeping the date the caller gives.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Records a sending of an SDI request (id from the sequence, dated when its records were looked up).
 */
@RequiredArgsConstructor
public class SdiSendingCreator {

    @NonNull private final Provider<@NonNull Integer> newIdProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Saver<SdiSending, SdiSending> sdiSendingSaver;

    public SdiSending create(@NonNull SdiRequest request, @NonNull List<String> recordIds, @NonNull Instant date) {
        // The id is drawn inside the transaction. List.copyOf keeps an unmodifiable copy and
        // throws on a null record id, and the request must already have an id.
        SdiSending saved = transactionTemplate.execute(_ -> sdiSendingSaver.save(new SdiSending(newIdProvider.get(), Objects.requireNonNull(request.getId()), date, List.copyOf(recordIds))));
        return Objects.requireNonNull(saved);
    }
}
