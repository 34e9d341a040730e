package cz.sollania.portaro.resourcesupdate;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.io.FileDataStreamer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Factory of update steps on stored files: reads their data through the file data streamer and
 * writes table rows through the appserver.
 */
@RequiredArgsConstructor
public class DbFileUpdateFactory {

    @NonNull
    private final UpdateFactory updateFactory;

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @NonNull
    private final DmlAppserverService dmlAppserverService;

    @NonNull
    private final FileDataStreamer fileDataStreamer;
}
