/*
 * Wires the image-dimension indexer into file indexing: a bean method builds the indexer from the
 * injected data streamer and file saver, and a context-refresh listener adds that bean to the
 * indexer registry, so registration happens only once the application context is running.
 */
package cz.sollania.portaro.file.image;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.index.FileIndexerRegistry;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;

@Configuration
@RequiredArgsConstructor
public class FileImageConfig {

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @NonNull
    private final Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver;

    @NonNull
    private final FileIndexerRegistry fileIndexers;

    @Bean
    public Consumer<IdentifiedFile> fileDimensionsIndexer() {
        return new ImageFileDimensionIndexer(fileDataStreamer, identifiedFileSaver);
    }

    @EventListener(ContextRefreshedEvent.class)
    @Order(30)
    public void registerIndexing() {
        // Because the class is a Spring configuration, this call returns the shared bean rather
        // than building a second indexer.
        fileIndexers.add(fileDimensionsIndexer());
    }

}
