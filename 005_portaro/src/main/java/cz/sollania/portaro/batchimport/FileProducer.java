/*
 * Walks the tree under rootPath and puts each ".htm" file on the blocking queue for consumers.
 * When lastPath is given, files are skipped up to and including the one whose string form equals
 * it, so a run can resume after the last saved path. That works only if the walk visits files in
 * the same order as before, and if lastPath is never met, nothing is queued. After the walk ends
 * or fails, "STOP" markers are queued so that waiting consumers can finish.
 */
package cz.sollania.portaro.batchimport;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.BlockingQueue;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
class FileProducer implements Runnable {
    /**
     * Fixed at class load, this also sets how many STOP markers are queued.
     */
    private static final int THREADS = Runtime.getRuntime().availableProcessors();
    @NonNull private final Path rootPath;
    @Nullable private final String lastPath;
    @NonNull private final BlockingQueue<Path> queue;

    @Override
    public void run() {
        try {
            Files.walkFileTree(rootPath, new SimpleFileVisitor<>() {
                // skips files up to and including lastPath, then queues the rest
                boolean skip = lastPath != null;

                @Override
                public @NonNull FileVisitResult visitFile(@NonNull Path file, @NonNull BasicFileAttributes attrs) throws IOException {
                    // Non-".htm" files are ignored entirely and never end the skipping phase.
                    if (!file.toString().endsWith(".htm")) return FileVisitResult.CONTINUE;

                    if (skip) {
                        // The matching file itself was already processed, so it is skipped too,
                        // and queueing starts with the next ".htm" file.
                        if (file.toString().equals(lastPath)) skip = false;
                        return FileVisitResult.CONTINUE;
                    }

                    try {
                        // This blocks while a bounded queue is full, which holds the walk back to
                        // the pace of the consumers.
                        queue.put(file);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the walk continues, but this file is
                        // not queued.
                        Thread.currentThread().interrupt();
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // one stop marker per consumer thread
            for (int i = 0; i < THREADS; i++) {
                try {
                    queue.put(Paths.get("STOP"));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
