/*
 * Runs one cover service over batches of records that lack covers, and exposes the run state and
 * counters through getters. `run` keeps asking the provider for a list until the list is empty.
 * For each record it first checks whether it may continue, then asks the loader for a cover. A
 * found cover is saved through the attachment saver in its own transaction. An unfound cover is
 * recorded, unless the reason is "temporaryBlocked", which ends the run. Every exit sets one of
 * the `STATE_` values through `stop`.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Tato trida v ramci jednake sluzby nacita obalky pro zadane zaznamy
 */
@Slf4j
@RequiredArgsConstructor
public class BatchCoverImporter {

    /**
     * These are the values `state` can hold. Only `run` and `stop` change it.
     */
    public static final String STATE_RUNNING = "Running";
    public static final String STATE_STOPPED_BLOCKED = "StoppedBecauseOfBlocking";
    public static final String STATE_STOPPED_ALL_DOWNLOADED = "StoppedBecauseOfAllCoversDownloaded";
    public static final String STATE_STOPPED = "Stopped";
    public static final String STATE_STOPPED_ERROR = "StoppedBecauseOfUnknownError";

    @NonNull
    private final NamedCoverLoader coverLoader;
    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
    @NonNull
    private final UnfoundCoverSaver unfoundCoverSaver;
    @NonNull
    private final TransactionTemplate transactionTemplate;

    /**
     * The state starts as stopped until `run` is called.
     */
    @Getter
    @NonNull
    private String state = STATE_STOPPED;
    /**
     * Set at the first searched record of a run, so a run that searches nothing keeps the previous
     * start time.
     */
    @Getter
    private Date lastSomeCoversSearchStartTime;
    @Getter
    private Date lastSomeCoversSearchStopTime;
    @Getter
    private int numOfSearchedCoversLastTime;
    @Getter
    private int numOfFoundedCoversLastTime;

    public String getServiceName() {
        return coverLoader.getServiceName();
    }

    public void run(@NonNull final Provider<List<Record>> recordsWithoutCoverProvider,
                    @NonNull final Provider<Boolean> canContinueProvider,
                    @NonNull final Department ctx,
                    @NonNull final UserAuthentication currentAuth) {
        // The counters are reset at each run, but the timestamps are kept.
        state = STATE_RUNNING;
        numOfSearchedCoversLastTime = 0;
        numOfFoundedCoversLastTime = 0;
        try {
            List<Record> recordsToDownload;
            // The loop ends only when the provider returns an empty list, so it terminates only if
            // records stop reappearing in the provider's results.
            while (!(recordsToDownload = recordsWithoutCoverProvider.get()).isEmpty()) {
                for (Record record : recordsToDownload) {
                    if (!canContinueProvider.get()) {
                        log.info("Stopping cover searching by {}", getServiceName());
                        stop(STATE_STOPPED);
                        return;
                    }
                    log.debug("Loading cover of record {} by {}", record.getId(), getServiceName());

                    try {
                        if (numOfSearchedCoversLastTime == 0) {
                            lastSomeCoversSearchStartTime = new Date();
                        }
                        // The searched count rises before the loader call and the found count only
                        // after `getCover` returns. Example: three records with one cover found
                        // give searched 3 and found 1.
                        numOfSearchedCoversLastTime++;
                        final LoadedFile cover = coverLoader.getCover(record, ctx);
                        numOfFoundedCoversLastTime++;
                        log.info("Successfully found cover of {} ({}), saving it.", record, cover.getSource());
                        // A failure in this save is not a `CoverSearchException`. It escapes to
                        // the outer catch and ends the whole run with the error state.
                        transactionTemplate.executeWithoutResult(ts ->
                                recordWithAttachmentSaver.save(RecordWithAttachmentSaveCommand.ofLoadedCover(record, cover, currentAuth, ctx)));
                    } catch (CoverSearchException e) {
                        if (e.getReason().equals("temporaryBlocked")) {
                            log.info("zastavuji stahovani kvuli zablokovani ve sluzbe {}", getServiceName());
                            stop(STATE_STOPPED_BLOCKED);
                            return;
                        } else {
                            // Other search failures are recorded with the reporting service and
                            // reason, and the loop moves on to the next record.
                            unfoundCoverSaver.save(record, e.getService(), e.getReason());
                        }
                    }
                }
            }
            log.info("Finished cover searching by {} (no covers to download)", getServiceName());
            stop(STATE_STOPPED_ALL_DOWNLOADED);
        } catch (Exception e) {
            stop(STATE_STOPPED_ERROR);
            log.error("Neznama chyba pri stahovani obalek ve sluzbe {}", getServiceName(), e);
        }
    }

    private void stop(final String state) {
        this.state = state;
        // The stop time is updated only if this run searched at least one record.
        if (numOfSearchedCoversLastTime > 0) {
            lastSomeCoversSearchStopTime = new Date();
        }
    }

}
