package cz.sollania.portaro.appserver.dml;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * One write of a JPA entity into its table: an upsert keyed by the id columns, or an insert (with no
 * id columns when the id is not set yet, so the appserver generates it); insertOnly makes every
 * write an insert.
 */
@RequiredArgsConstructor
public class SaveTableWriteGeneratorJpa<E> implements TableWriteGenerator<E> {

    @NonNull private final HibernateMetadataExtractor metadata;
    private final boolean insertOnly;

    @Override
    public List<TableWrite> generateWrites(E entity) {
        String table = metadata.getTableName(entity.getClass());
        Map<String, @Nullable Object> idValues = metadata.getIdColumnValues(entity);
        boolean idMissing = idValues.values().stream().anyMatch(value -> value == null);

        TableWrite write;
        if (insertOnly || idMissing) {
            write = TableWrite.createInsert(table);
            if (!idMissing) {
                idValues.forEach(write::addCol);
            }
        } else {
            write = TableWrite.createUpsert(table);
            idValues.forEach(write::addWhereCol);
        }
        metadata.getNonIdColumnValues(entity).forEach(write::addCol);
        return List.of(write);
    }
}
