/*
 * Soft-deletes a file with two UPDATE statements, built by the query factory and run on the JDBC
 * template. The first changes the file row's processing state; the second unlinks records that
 * point to it as primary file.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Marks the file as deleted (processing state {@link FileProcessingState#DELETED}); the row and
 * the data stay. Records whose primary file (cover) it was have none then.
 */
@RequiredArgsConstructor
public class IdentifiedFileSpringDbSoftDeleter implements Deleter<IDdFile> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public void delete(IDdFile file) {
        // Only the argument's id is used. An id with no matching row updates zero rows and raises
        // no error.
        UpdateQuery uq = queryFactory.newUpdateQuery();
        uq.update(SpringDbFileDataStreamer.TABLE);
        uq.set().add("stav_zpracovani", FileProcessingState.DELETED.getId());
        uq.where().eq(SpringDbFileDataStreamer.ID_FULLTEXT, file.getId());
        jdbcTemplate.update(uq.getSql(), uq.getParamMap());

        // Every record whose primary_file_id equals this id gets null, so no record keeps pointing
        // at the deleted file.
        UpdateQuery records = queryFactory.newUpdateQuery();
        records.update("record");
        records.set().add("primary_file_id", null);
        records.where().eq("primary_file_id", file.getId());
        jdbcTemplate.update(records.getSql(), records.getParamMap());
    }
}
