package cz.sollania.portaro.appserver.dml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * The writes of a JPA entity into its table (a write per table of its class hierarchy for a joined
 * subclass, the root table first): an upsert keyed by the key columns, or an insert (with no id
 * columns when the id is not set yet, so the appserver generates it and the other tables take it
 * from the root table's write); insertOnly makes every write an insert. A collection of entities
 * (e.g. the list a bulk save converts its items to) gives the writes of each entity in turn.
 */
@RequiredArgsConstructor
public class SaveTableWriteGeneratorJpa<E> implements TableWriteGenerator<E> {

    @NonNull private final HibernateMetadataExtractor metadata;
    private final boolean insertOnly;

    @SuppressWarnings("unchecked")
    @Override
    public List<TableWrite> generateWrites(E entity) {
        if (entity instanceof Collection<?> entities) {
            return entities.stream().flatMap(each -> generateWrites((E) each).stream()).toList();
        }
        Map<String, @Nullable Object> idValues = metadata.getIdColumnValues(entity);
        boolean idMissing = idValues.values().stream().anyMatch(value -> value == null);

        List<HibernateMetadataExtractor.EntityTable> tables = metadata.getTables(entity);
        HibernateMetadataExtractor.EntityTable root = tables.getFirst();
        List<TableWrite> writes = new ArrayList<>();
        for (HibernateMetadataExtractor.EntityTable table : tables) {
            // the table of a joined subclass holds the id in its own key columns
            Map<String, @Nullable Object> keyValues = table == root ? idValues : keyValues(table.keyColumns(), idValues);
            TableWrite write;
            if (insertOnly || idMissing) {
                write = TableWrite.createInsert(table.name());
                if (!idMissing) {
                    keyValues.forEach(write::addCol);
                } else if (table != root) {
                    for (int i = 0; i < table.keyColumns().size(); i++) {
                        write.addReferringCol(table.keyColumns().get(i), root.name(), root.keyColumns().get(i));
                    }
                }
            } else {
                write = TableWrite.createUpsert(table.name());
                keyValues.forEach(write::addWhereCol);
            }
            table.nonKeyColumnValues().forEach(write::addCol);
            writes.add(write);
        }
        return writes;
    }

    private static Map<String, @Nullable Object> keyValues(List<String> keyColumns, Map<String, @Nullable Object> idValues) {
        List<@Nullable Object> values = new ArrayList<>(idValues.values());
        Map<String, @Nullable Object> keyValues = new LinkedHashMap<>();
        for (int i = 0; i < keyColumns.size(); i++) {
            keyValues.put(keyColumns.get(i), values.get(i));
        }
        return keyValues;
    }
}
