/*
 * Returns the directory attached to a record together with all of that directory's descendants.
 * The record's directory_id is read by a generated select run through the transaction template.
 * When no directory id is found, the result is an empty list. Otherwise the loader's descendants
 * come first and the record's own directory is appended last.
 */
package cz.sollania.portaro.record.file;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"template", "transactionTemplate", "queryFactory", "directoryLoader"}))
public class DirectoryAndItsContentIdLoader {

    private final @NonNull NamedParameterJdbcOperations template;
    private final @NonNull TransactionTemplate transactionTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull DirectoryLoader directoryLoader;

    public List<ParentableDirectory> getDirectoryIdAndContentIds(UUID recordId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select("directory_id")
            .from("record");
        sq.where().eq("id", recordId);
        // firstOrNull turns a query with no matching record into null, which is the case handled
        // just below.
        Integer directoryId = transactionTemplate.execute((res) -> {
            return ListUtil.firstOrNull(template.queryForList(sq.getSql(), sq.getParamMap(), Integer.class));
        });
        if (directoryId == null) {
            return List.of();
        }
        // The loader's list is copied into a new ArrayList so that the root directory can be
        // appended whether or not that list is modifiable.
        List<ParentableDirectory> allDirs = new ArrayList<>(directoryLoader.getAllDescendantsByParentAsList(directoryId));
        // The root goes at the end, so callers get the descendants followed by the record's own
        // directory.
        allDirs.add(directoryLoader.getById(directoryId));

        return allDirs;
    }
}
