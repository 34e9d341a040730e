/*
 * Deletes a directory only when the insight loader reports no counted files and no subdirectories.
 * It then clears directory_id on each record row that pointed at the directory.
 */
package cz.sollania.portaro.file.directory;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Smaže adresář, jen pokud neobsahuje žádné soubory ani podadresáře. Záznamy, jejichž adresář to byl, pak
 * nemají žádný (další soubor, např. obálka, jim založí nový).
 */
@RequiredArgsConstructor
public class ParentableDirectoryDeleter implements Deleter<ParentableDirectory> {

    @NonNull private final Deleter<ParentableDirectory> pureDeleter;
    @NonNull private final DirectoryInsightLoader directoryInsightLoader;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public void delete(ParentableDirectory directory) {
        // An empty forbidden-id list and null category lists mean that every file in the directory
        // counts.
        DirectoryInsight insight = directoryInsightLoader.getByDirectory(directory.getId(), List.of(), null, null);
        // Either condition blocks the deletion with IllegalStateException before anything is
        // removed.
        if (insight.containsNonCoverFiles() || insight.containsSubdirectories()) {
            throw new IllegalStateException("Directory %s is not empty, it cannot be deleted".formatted(directory.getId()));
        }
        // The directory row is removed before the records are detached. This class opens no
        // transaction of its own.
        pureDeleter.delete(directory);

        // Builds UPDATE record SET directory_id = null WHERE directory_id = the deleted id. Zero
        // matching rows is a valid outcome.
        UpdateQuery records = queryFactory.newUpdateQuery();
        records.update("record");
        records.set().add("directory_id", null);
        records.where().eq("directory_id", directory.getId());
        jdbcTemplate.update(records.getSql(), records.getParamMap());
    }
}
