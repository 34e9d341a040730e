/*
 * Runs one select of the file path column over the file table, skipping rows whose path is null,
 * and returns the paths as a set. The query is built with the query factory and run through the
 * named-parameter JDBC template.
 */
package cz.sollania.portaro.file.clean;

import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.file.LoadedIdentifiedFileEntity;
import cz.sollania.portaro.file.SpringDbFileDataStreamer;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Paths (relative to the blob directory) of all files stored in the blob directory according to
 * the database.
 */
@RequiredArgsConstructor
public class FilePathsLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final DatabaseProperties databaseProperties;

    public Set<String> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(LoadedIdentifiedFileEntity.FILEPATH);
        sq.from(SpringDbFileDataStreamer.TABLE);
        sq.where().isNotNull(LoadedIdentifiedFileEntity.FILEPATH);
        // Copying the list into a hash set drops duplicates, so two rows with the same stored path
        // give one entry, and the row order is not kept.
        return new HashSet<>(jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class));
    }
}
