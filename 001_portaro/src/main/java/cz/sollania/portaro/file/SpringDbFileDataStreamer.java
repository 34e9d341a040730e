package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.SpecificFileDataStreamer;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Streams the original data of a stored file (row of fulltext_soubory): a file taken from the web
 * (its source is an http(s) url) from there, any other from the store of the appserver.
 */
@RequiredArgsConstructor
public class SpringDbFileDataStreamer implements FileDataStreamer {

    public static final String TABLE = "fulltext_soubory";
    public static final String ID_FULLTEXT = "id_fulltext";
    public static final String FILENAME = "filename";
    public static final String SOURCE = "source";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final SpecificFileDataStreamer storedFileDataStreamer;
    @NonNull private final SpecificFileDataStreamer webFileDataStreamer;

    public static SpringDbFileDataStreamer ofOriginalData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull SpecificFileDataStreamer storedFileDataStreamer, @NonNull SpecificFileDataStreamer webFileDataStreamer) {
        return new SpringDbFileDataStreamer(jdbcTemplate, queryFactory, storedFileDataStreamer, webFileDataStreamer);
    }

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FILENAME, SOURCE);
        sq.from(TABLE);
        sq.where().eq(ID_FULLTEXT, id);
        List<String[]> rows = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> new String[] {rs.getString(FILENAME), rs.getString(SOURCE)});
        if (rows.isEmpty()) {
            throw new DataAccessException("File %s does not exist".formatted(id), "data of file " + id);
        }
        String filename = rows.getFirst()[0];
        String source = rows.getFirst()[1];
        if (source != null && (source.startsWith("http://") || source.startsWith("https://"))) {
            webFileDataStreamer.streamData(id, source, streamConsumer, filename, range);
        } else {
            storedFileDataStreamer.streamData(id, String.valueOf(id), streamConsumer, filename, range);
        }
    }
}
