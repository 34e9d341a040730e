/*
 * Writes derived data of a stored file into one column of its row, with a single UPDATE by id. The
 * static factories fix that column to the thumbnail or text column that SpringDbFileDataStreamer
 * reads back. The update count goes through ItemNotFoundException.check before the callback gets
 * the id.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Stores data derived from a file (thumbnail bytes, extracted text) into a column of the file's row
 * in fulltext_soubory; null data clears it. After saving, the callback gets the file id.
 */
@RequiredArgsConstructor
public class SpringDbIdentifiedDataSaver<T> implements Saver<IdentifiedData<T>, IdentifiedData<T>> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    /**
     * Column name written into the UPDATE. The factories set it to the THUMBNAIL or TEXT constant.
     */
    @NonNull private final String dataColumn;
    @NonNull private final Consumer<Long> afterSaveCallback;

    public static SpringDbIdentifiedDataSaver<byte[]> ofThumbnailData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull Consumer<Long> afterSaveCallback) {
        return new SpringDbIdentifiedDataSaver<>(jdbcTemplate, queryFactory, SpringDbFileDataStreamer.THUMBNAIL, afterSaveCallback);
    }

    public static SpringDbIdentifiedDataSaver<String> ofTextData(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull Consumer<Long> afterSaveCallback) {
        return new SpringDbIdentifiedDataSaver<>(jdbcTemplate, queryFactory, SpringDbFileDataStreamer.TEXT, afterSaveCallback);
    }

    @Override
    public @NonNull IdentifiedData<T> save(@NonNull IdentifiedData<T> identifiedData) {
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(SpringDbFileDataStreamer.TABLE);
        uq.set().add(dataColumn, identifiedData.getData());
        uq.where().eq(SpringDbFileDataStreamer.ID_FULLTEXT, identifiedData.getId());
        int updated = jdbcTemplate.update(uq.getSql(), uq.getParamMap());
        // An update count of zero means no row has this id. The count is checked together with the
        // file's id.
        ItemNotFoundException.check(updated, IdentifiedFile.class, identifiedData.getId());
        // The callback runs synchronously, after the update and before the data are returned.
        afterSaveCallback.accept(identifiedData.getId());
        return identifiedData;
    }
}
