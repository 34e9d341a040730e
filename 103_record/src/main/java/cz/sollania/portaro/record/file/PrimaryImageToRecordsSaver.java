/*
 * Writes an image file's id into fk_fulltext_image for every record in the command, with one
 * update statement per record. Records whose type is "document" are updated in kat1_4, and records
 * of any other type in kataut_4. In both tables the row is matched by record_id. The command's own
 * list is returned as is.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Deprecated
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"notAutoCommittingJdbcTemplate", "queryFactory"}))
public class PrimaryImageToRecordsSaver implements Saver<PrimaryImageToRecordsSaveCommand, List<Record>> {

    private final @NonNull NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    private final @NonNull QueryFactory queryFactory;

    @Override
    public @NonNull List<Record> save(@NonNull PrimaryImageToRecordsSaveCommand command) {
        // An empty list is returned immediately without running any query.
        if (command.records().isEmpty()) {
            return command.records();
        }

        command.records().forEach(r -> {
            // The comparison is exact, so any type other than "document" falls through to the
            // authority table.
            if (r.getType().equals("document")) {
                UpdateQuery uqDocument = queryFactory.newUpdateQuery();
                uqDocument.update("kat1_4");
                uqDocument.where().eq("record_id", r.getId());
                uqDocument.set().add("fk_fulltext_image", command.image().getId());
                notAutoCommittingJdbcTemplate.update(uqDocument.getSql(), uqDocument.getParamMap());
            } else {
                UpdateQuery uqAuthority = queryFactory.newUpdateQuery();
                uqAuthority.update("kataut_4");
                uqAuthority.where().eq("record_id", r.getId());
                uqAuthority.set().add("fk_fulltext_image", command.image().getId());
                notAutoCommittingJdbcTemplate.update(uqAuthority.getSql(), uqAuthority.getParamMap());
            }
        });

        // The Record objects themselves are not changed here; only the database rows are updated.
        return command.records();
    }
}
