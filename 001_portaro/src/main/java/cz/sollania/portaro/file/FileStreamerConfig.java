/*
 * Configures how file bytes are fetched. The main streamer combines a database-backed streamer
 * with an appserver streamer and an HTTP streamer for files taken from the web. Image downloads
 * get their own remote streamer. Two separate RestTemplates keep appserver calls apart from calls
 * to foreign sites.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverFileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerSpecificFileDataStreamer;
import cz.sollania.portaro.commons.webclient.HttpClientWebFileDataStreamer;
import cz.sollania.portaro.commons.webclient.RestRemoteFileDataStreamer;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestTemplate;

/**
 * Streaming of file data: stored files from the appserver, files taken from the web from their
 * source url.
 */
@Configuration
@RequiredArgsConstructor
public class FileStreamerConfig {

    @NonNull
    private final Appserver appserver;
    @NonNull
    private final RestTemplate appserverFileDataRest;
    @NonNull
    private final RestTemplate foreignFileDataRest;
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Bean
    public FileDataStreamer fileDataStreamer() {
        return SpringDbFileDataStreamer.ofOriginalData(
                jdbcTemplate,
                queryFactory,
                new FileDataStreamerSpecificFileDataStreamer(AppserverFileDataStreamer.ofOriginalData(appserver.url(), appserverFileDataRest)),
                new HttpClientWebFileDataStreamer(new RestRemoteFileDataStreamer(foreignFileDataRest))
        );
    }

    @Bean
    public ImageDownloader imageDownloader() {
        // Uses the same foreign-site RestTemplate as the web streamer above, but builds its own
        // RestRemoteFileDataStreamer instance.
        return new ImageDownloader(new RestRemoteFileDataStreamer(foreignFileDataRest));
    }
}
