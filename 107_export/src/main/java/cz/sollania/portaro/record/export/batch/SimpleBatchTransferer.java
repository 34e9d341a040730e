package cz.sollania.portaro.record.export.batch;

import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;

import java.time.Instant;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Takes the next batch, saves it as started, runs it in the context department and saves it as ended,
 * with the error message when the run failed (the failure is thrown on, and the batch is taken again
 * next time, as only successful batches move the transfer on).
 */
@Slf4j
@RequiredArgsConstructor
public class SimpleBatchTransferer implements BatchTransferer {

    @NonNull private final Supplier<TransferredBatch> nextBatchSupplier;
    @NonNull private final Saver<TransferredBatch, TransferredBatchEntity> transferredBatchSaver;
    @NonNull private final Provider<Department> ctxProvider;
    @NonNull private final ContextualConsumer<NotEmptyBoundedDatetimeRange, Department> batchRunner;

    @Override
    public void transferSingleBatch() {
        TransferredBatch next = nextBatchSupplier.get();
        TransferredBatch started = new TransferredBatch(next.id(), next.transferId(), next.dateRange(), Instant.now(), null, null);
        transferredBatchSaver.save(started);
        try {
            batchRunner.acceptOn(started.dateRange(), ctxProvider.get());
        } catch (RuntimeException e) {
            log.error("Batch {} of transfer {} failed", started.dateRange(), started.transferId(), e);
            transferredBatchSaver.save(new TransferredBatch(started.id(), started.transferId(), started.dateRange(), started.startDate(), Instant.now(), String.valueOf(e.getMessage())));
            throw e;
        }
        transferredBatchSaver.save(new TransferredBatch(started.id(), started.transferId(), started.dateRange(), started.startDate(), Instant.now(), null));
    }
}
