package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.SpecificFileDataStreamer;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Streams the original data of a stored file (row of fulltext_soubory): a link to a file on the web
 * (its source is an http(s) url, its data not saved) from there, any other (e.g. a cover the cover
 * search found and saved) from the store of the appserver.
 * The thumbnail and text variants stream the cached thumbnail (bytea) or extracted text of the file
 * from the columns of its row.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SpringDbFileDataStreamer implements FileDataStreamer {

    public static final String TABLE = "fulltext_soubory";
    public static final String ID_FULLTEXT = "id_fulltext";
    public static final String FILENAME = "filename";
    public static final String SOURCE = "source";
    public static final String THUMBNAIL = "thumbnail";
    public static final String TEXT = "text";
    /** The start of the data of a link's row (BLOB:URL: and the url): no saved data. */
    private static final byte[] LINK_MARK = "BLOB:URL:".getBytes(StandardCharsets.US_ASCII);

    public enum ThrowingMode {
        /** A row without the data streams no bytes. */
        NEVER,
        /** A row without the data throws {@link ItemNotFoundException}. */
        WHEN_NULL_DATA
    }

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @Nullable private final SpecificFileDataStreamer storedFileDataStreamer;
    @Nullable private final SpecificFileDataStreamer webFileDataStreamer;
    /** Column holding the data in the file's row; null for the original data. */
    @Nullable private final String dataColumn;
    @Nullable private final String dataExtension;
    @NonNull private final ThrowingMode throwingMode;

    public static SpringDbFileDataStreamer ofOriginalData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull SpecificFileDataStreamer storedFileDataStreamer, @NonNull SpecificFileDataStreamer webFileDataStreamer) {
        return new SpringDbFileDataStreamer(jdbcTemplate, queryFactory, storedFileDataStreamer, webFileDataStreamer, null, null, ThrowingMode.NEVER);
    }

    public static SpringDbFileDataStreamer ofThumbnailData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        return new SpringDbFileDataStreamer(jdbcTemplate, queryFactory, null, null, THUMBNAIL, "jpg", ThrowingMode.NEVER);
    }

    public static SpringDbFileDataStreamer ofTextData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        return new SpringDbFileDataStreamer(jdbcTemplate, queryFactory, null, null, TEXT, "txt", ThrowingMode.NEVER);
    }

    public SpringDbFileDataStreamer throwing(@NonNull ThrowingMode throwingMode) {
        return new SpringDbFileDataStreamer(jdbcTemplate, queryFactory, storedFileDataStreamer, webFileDataStreamer, dataColumn, dataExtension, throwingMode);
    }

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        if (dataColumn != null) {
            streamColumnData(id, range, streamConsumer);
            return;
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FILENAME, SOURCE, "substring(data from 1 for %s)".formatted(LINK_MARK.length));
        sq.from(TABLE);
        sq.where().eq(ID_FULLTEXT, id);
        List<Object[]> rows = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> new Object[] {rs.getString(FILENAME), rs.getString(SOURCE), rs.getBytes(3)});
        if (rows.isEmpty()) {
            throw new DataAccessException("File %s does not exist".formatted(id), "data of file " + id);
        }
        String filename = (String) rows.getFirst()[0];
        String source = (String) rows.getFirst()[1];
        if (source != null && (source.startsWith("http://") || source.startsWith("https://")) && !isSavedData((byte[]) rows.getFirst()[2])) {
            webFileDataStreamer.streamData(id, source, streamConsumer, filename, range);
        } else {
            storedFileDataStreamer.streamData(id, String.valueOf(id), streamConsumer, filename, range);
        }
    }

    /**
     * Whether the row holds the file's data, not none nor only the url of a link (BLOB:URL:..., as LinkFileUpdater saves it),
     * told by the data's first bytes (as many as the link's mark), read with the file's name and source.
     */
    private static boolean isSavedData(@Nullable byte[] dataHead) {
        return dataHead != null && dataHead.length > 0 && !Arrays.equals(dataHead, LINK_MARK);
    }

    private void streamColumnData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FILENAME, dataColumn);
        sq.from(TABLE);
        sq.where().eq(ID_FULLTEXT, id);
        List<Object[]> rows = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, _) -> new Object[] {rs.getString(FILENAME), rs.getObject(dataColumn)});
        if (rows.isEmpty()) {
            throw new ItemNotFoundException(IdentifiedFile.class, id);
        }
        Object data = rows.getFirst()[1];
        if (data == null && throwingMode == ThrowingMode.WHEN_NULL_DATA) {
            throw new ItemNotFoundException(dataColumn + " of file", id);
        }
        byte[] bytes = switch (data) {
            case null -> new byte[0];
            case byte[] b -> b;
            default -> String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        };
        String originalFilename = rows.getFirst()[0] == null ? String.valueOf(id) : (String) rows.getFirst()[0];
        int dot = originalFilename.lastIndexOf('.');
        String filename = (dot > 0 ? originalFilename.substring(0, dot) : originalFilename) + "." + dataExtension;
        FileStreamConsumer.streamBytes(streamConsumer, filename, bytes, range);
    }
}
