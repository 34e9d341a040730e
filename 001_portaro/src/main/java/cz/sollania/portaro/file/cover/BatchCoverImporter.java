/*
 * Runs one pass of cover searching through a single cover loader. Found covers are saved as record
 * attachments, misses are recorded, and progress is exposed through getters. The record provider
 * is asked for batches until it returns an empty list. A second provider is polled before each
 * record so that a caller can stop the run. Every exit goes through stop, which sets the final
 * state and, if any record was searched, the stop time.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.ObjectWithAttachment;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class BatchCoverImporter {

    public static final String STATE_RUNNING = "Running";
    public static final String STATE_STOPPED_BLOCKED = "StoppedBecauseOfBlocking";
    public static final String STATE_STOPPED_ALL_DOWNLOADED = "StoppedBecauseOfAllCoversDownloaded";
    public static final String STATE_STOPPED = "Stopped";
    public static final String STATE_STOPPED_ERROR = "StoppedBecauseOfUnknownError";

    public String getServiceName() {
        return coverLoader.getServiceName();
    }

    @NonNull
    private final NamedCoverLoader coverLoader;

    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;

    @NonNull
    private final UnfoundCoverSaver unfoundCoverSaver;

    @Getter
    @NonNull
    private String state = STATE_STOPPED;
    /**
     * Set only when the first record of a run is searched, so a run that finds no records keeps
     * the previous run's start and stop times.
     */
    @Getter
    private Date lastSomeCoversSearchStartTime;
    @Getter
    private Date lastSomeCoversSearchStopTime;
    @Getter
    private int numOfSearchedCoversLastTime;
    /**
     * Counts loader calls that returned without throwing. The increment comes before the save, so
     * a cover whose save then fails is still counted.
     */
    @Getter
    private int numOfFoundedCoversLastTime;

    public void run(@NonNull Provider<List<RichRecord>> recordsWithoutCoverProvider,
                    @NonNull Provider<Boolean> canContinueProvider,
                    @NonNull Department currentDepartment,
                    @NonNull BasicUserAuthentication currentAuth) {

        state = STATE_RUNNING;

        numOfSearchedCoversLastTime = 0;
        numOfFoundedCoversLastTime = 0;

        try {
            List<RichRecord> recordsToDownload;
            // The provider is queried again after each batch, so the loop ends only on an empty
            // list. If the first batch is empty, the run goes straight to the all-downloaded state
            // with both counters at zero.
            while (!(recordsToDownload = recordsWithoutCoverProvider.get()).isEmpty()) {
                for (RichRecord record : recordsToDownload) {
                    if (!canContinueProvider.get()) {
                        log.info("Stopping cover searching by {}", getServiceName());
                        stop(STATE_STOPPED);
                        return;
                    }
                    log.info("Loading cover of record {} by {}", record.getId(), getServiceName());
                    try {
                        if (numOfSearchedCoversLastTime == 0) {
                            lastSomeCoversSearchStartTime = new Date();
                        }
                        numOfSearchedCoversLastTime++;
                        LoadedFile cover = coverLoader.getCover(record, currentDepartment);
                        numOfFoundedCoversLastTime++;
                        log.info("Successfully found cover of {} ({}), saving it.", record, cover.getSource());
                        recordWithAttachmentSaver.save(new RecordWithAttachmentSaveCommand(
                                new ObjectWithAttachment(cover, record),
                                currentAuth));
                    } catch (CoverSearchException e) {
                        // Only the temporaryBlocked reason, which CoverDownloader raises for an
                        // HTTP 403, ends the whole run. Any other reason is stored through
                        // unfoundCoverSaver and the loop moves to the next record.
                        if (e.getReason().equals("temporaryBlocked")) {
                            log.info("zastavuji stahovani kvuli zablokovani ve sluzbe {}", getServiceName());
                            stop(STATE_STOPPED_BLOCKED);
                            return;
                        } else {
                            unfoundCoverSaver.save(e.getRecord(), e.getService(), e.getReason());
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

    /**
     * The stop time is set only when at least one record was searched, so the start and stop times
     * stay paired to the same run.
     */
    private void stop(String state) {
        this.state = state;
        if (numOfSearchedCoversLastTime > 0) {
            this.lastSomeCoversSearchStopTime = new Date();
        }
    }

}
