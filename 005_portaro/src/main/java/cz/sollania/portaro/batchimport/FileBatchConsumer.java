/*
 * Pulls file paths from a shared blocking queue on the current thread and gathers them into
 * batches of batchSize. Each full batch goes to the batch processor with one event saved at
 * startup, which is shared by every batch of this run. After each batch, the shared counter and
 * the saved last path are updated. A path whose text is "STOP" ends the loop after any partial
 * batch is flushed. Any exception, including an interrupted take, is printed and ends the thread,
 * and files still in the partial batch are left unprocessed.
 */
package cz.sollania.portaro.batchimport;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
class FileBatchConsumer implements Runnable {
    private final int batchSize;
    @NonNull private final BlockingQueue<Path> queue;
    @NonNull private final Path rootPath;
    @NonNull private final Saver<String,String> lastPathSaver;
    @NonNull private final AtomicLong totalProcessed;
    @NonNull private final BatchProcessor batchProcessor;
    @NonNull private final Eventer eventer;
    @NonNull private final Department rootDepartment;
    @NonNull private final SideThreadAuthenticationIsolator authIsolator;

    @Override
    public void run() {
        List<Path> batchFiles = new ArrayList<>();
        String threadName = Thread.currentThread().getName();

        // Created once per run, before the first take, so every batch from this thread is attached
        // to the same event.
        Event event = createEvent();

        try {
            while (true) {
                Path file = queue.take();
                // The marker is recognised by string form only, so it must match what the producer
                // puts on the queue.
                if (file.toString().equals("STOP")) {
                    if (!batchFiles.isEmpty()) { processBatch(batchFiles, event); }
                    System.out.printf("[%s] Finished. Total processed so far: %d%n", threadName, totalProcessed.get());
                    break;
                }

                batchFiles.add(file);
                // With batchSize 3, files a, b, c trigger processing on c; a batchSize of 1 or
                // less makes every file its own batch.
                if (batchFiles.size() >= batchSize) {
                    processBatch(batchFiles, event);
                    // The same list is reused for the next batch, so it is emptied only after
                    // processBatch has returned.
                    batchFiles.clear();
                }
            }
        } catch (Exception e) {
            System.err.printf("[%s] Error: %s%n", threadName, e.getMessage());
            e.printStackTrace();
        }
    }

    private Event createEvent(){
        // The event is saved under an authentication the isolator supplies for the root
        // department, with type "record-creation" and a null final argument.
        return authIsolator.getAuthenticated(
                rootDepartment,
                auth -> eventer.save("record-creation", auth, rootDepartment, null)
        );
    }


    private void processBatch(List<Path> batchFiles, Event event){
        batchProcessor.process(batchFiles, event);
        // The shared counter is bumped only after process returns, so failed batches are not
        // counted; the batch's last file is remembered, so the next run skips past it.
        totalProcessed.addAndGet(batchFiles.size());
        saveLastPath(batchFiles.getLast());
    }

    private void saveLastPath(Path path){
        System.out.println("Saving last path: " + path);
        lastPathSaver.save(path.toString());
    }
}
