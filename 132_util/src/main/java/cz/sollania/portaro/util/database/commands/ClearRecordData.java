/*
 * Hard-deletes records through RecordHardDeleter, either from a given list of ids or from every
 * record in one fond. The fond's ids are read inside a transaction first, and that list is then
 * passed to call together with the two deletion flags.
 */
package cz.sollania.portaro.util.database.commands;

import cz.sollania.portaro.record.deletion.RecordHardDeleter;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"template", "transactionTemplate", "recordHardDeleter"})))
@Slf4j
public class ClearRecordData {

    @NonNull
    private final NamedParameterJdbcOperations template;
    @NonNull
    private final TransactionTemplate transactionTemplate;
    @NonNull
    private final RecordHardDeleter recordHardDeleter;

    // Passes the ids and both flags unchanged to RecordHardDeleter.delete.
    public void call(@NonNull List<UUID> recordIds, boolean withIndexDeletion, boolean withUserRecordDeletion) {
        recordHardDeleter.delete(recordIds, withIndexDeletion, withUserRecordDeletion);
    }

    public void callWithParams(@NonNull ClearDeletedRecordsParameters parameters) {
        // Reads the ids of every record whose fk_fond equals the given fondId, inside a
        // transaction. execute returns the list produced by the callback.
        List<UUID> deletedRecords = transactionTemplate.execute(status -> template.queryForList("select id from record where fk_fond = '%s'".formatted(parameters.fondId()), Map.of(), UUID.class));
        assert deletedRecords != null;

        // The ids read above are deleted with the flags taken from the parameters.
        call(deletedRecords, parameters.withIndexDeletion(), parameters.withUserRecordDeletion());
     }
}
