/*
 * Runs a parallel producer–consumer import over the relative test/ directory. One FileProducer
 * thread gets the root path, the last saved path and a bounded queue of paths. A fixed pool of
 * FileBatchConsumer tasks, one per available processor, shares that queue, a common counter, the
 * path saver and the batch processor. importData blocks until the producer thread ends and the
 * pool terminates, then prints the total and the elapsed seconds.
 */
package cz.sollania.portaro.batchimport;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class BatchImporter {

    @NonNull
    private final Provider<@NullableNotBlank String> batchImportLastPathProvider;
    @NonNull
    private final Saver<String, String> batchImportLastPathSettingSaver;
    @NonNull
    private final BatchProcessor batchProcessor;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final Department rootDepartment;
    @NonNull
    private final SideThreadAuthenticationIsolator authIsolator;

    private static final int BATCH_SIZE = 5000;

    /**
     * Read once when the class loads, so the pool size does not follow later changes in the
     * processor count.
     */
    private static final int THREADS = Runtime.getRuntime().availableProcessors();

    private static final int QUEUE_CAPACITY = 10_000;

    /**
     * A relative path, so it is resolved against the working directory of the process.
     */
    private static final String PATH = "test/";

    /**
     * Checked exceptions from join and awaitTermination, such as InterruptedException, escape
     * unchecked.
     */
    @SneakyThrows
    public void importData() {
        Path rootPath = Paths.get(PATH);

        // The capacity caps how many paths can wait in the queue at once (10,000).
        BlockingQueue<Path> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
        // All consumers receive this one counter, so the final print shows the combined count; it
        // is atomic because the pool threads share it.
        AtomicLong totalProcessed = new AtomicLong();

        String lastPath = batchImportLastPathProvider.get();
        long startTime = System.currentTimeMillis();

        FileProducer fileProducer = new FileProducer(rootPath, lastPath, queue);
        Thread producerThread = new Thread(fileProducer, "FileProducer");
        producerThread.start();

        ExecutorService consumers = Executors.newFixedThreadPool(THREADS);
        for (int i = 0; i < THREADS; i++) {
            consumers.submit(new FileBatchConsumer(
                    BATCH_SIZE,
                    queue,
                    rootPath,
                    batchImportLastPathSettingSaver,
                    totalProcessed,
                    batchProcessor,
                    eventer,
                    rootDepartment,
                    authIsolator));
        }

        // The pool is shut down only after the producer ends; shutdown stops new submissions, and
        // tasks already submitted keep running.
        producerThread.join();
        consumers.shutdown();
        // The boolean result is not checked, so if the hour runs out first the summary below is
        // printed while consumers may still be working.
        consumers.awaitTermination(1, TimeUnit.HOURS);

        long elapsed = System.currentTimeMillis() - startTime;
        System.out.printf("Import finished. Total processed: %d files in %.2f seconds.%n",
                totalProcessed.get(), elapsed / 1000.0);
    }
}
