/*
 * Builds the beans that extract file text and cache the extracted text in the database. A PDF
 * provider and a plain-text provider, both reading through the injected fileDataStreamer, sit
 * behind a dispatching provider. That result is wrapped by a caching provider, which also gets a
 * loader and a saver that share the auto-committing JDBC template and query factory. The other
 * configuration obtains the resulting text provider through the fileTextProvider bean.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.StreamerFileTextLoader;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.SpringDbFileDataStreamer;
import cz.sollania.portaro.file.SpringDbIdentifiedDataSaver;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor(onConstructor_={@ConstructorProperties({"fileStreamAutoCommittingJdbcTemplate", "queryFactory", "fileDataStreamer"})})
public class FileTextProviderConfig {

    private final @NonNull NamedParameterJdbcOperations fileStreamAutoCommittingJdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull FileDataStreamer fileDataStreamer;

    @Bean
    public Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver() {
        // The lambda given for each file id has an empty body, so saving text triggers no extra
        // action per file.
        return SpringDbIdentifiedDataSaver.ofTextData(fileStreamAutoCommittingJdbcTemplate, queryFactory, fileId -> { });
    }

    @Bean
    public FileTextProvider notCachingFileTextProvider() {
        // The PDF provider is passed to the dispatcher ahead of the plain-text provider, and both
        // use the same fileDataStreamer.
        FileTextProvider pdfTextFileTextProvider = new StreamerPdfboxPdfFileTextProvider(fileDataStreamer);
        FileTextProvider originalTextFileTextProvider = new TextualFileDataStreamerFileTextProvider(fileDataStreamer);
        return new DispatchingFileTextProvider(
                pdfTextFileTextProvider,
                originalTextFileTextProvider
        );
    }

    @Bean
    public FileTextProvider fileTextProvider() {
        // Calls to @Bean methods inside a @Configuration class are routed through Spring's proxy,
        // so the shared singleton beans are passed here rather than new copies.
        return new CachingFileTextProvider(notCachingFileTextProvider(), new StreamerFileTextLoader(fileCachedTextStreamer()), identifiedFileTextDataSaver());
    }

    @Bean
    public SpringDbFileDataStreamer fileCachedTextStreamer() {
        // The streamer is switched to throwing mode when a stored row holds null data.
        return SpringDbFileDataStreamer.ofTextData(fileStreamAutoCommittingJdbcTemplate, queryFactory)
                .throwing(SpringDbFileDataStreamer.ThrowingMode.WHEN_NULL_DATA);
    }

}
