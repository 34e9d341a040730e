package cz.sollania.portaro.appserver.dml;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Delete of the row of a JPA entity from its table, by the id columns.
 */
@RequiredArgsConstructor
public class HardDeleteTableWriteGeneratorJpa<E> implements TableWriteGenerator<E> {

    @NonNull private final HibernateMetadataExtractor metadata;

    @Override
    public List<TableWrite> generateWrites(E entity) {
        TableWrite write = TableWrite.createDelete(metadata.getTableName(entity.getClass()));
        metadata.getIdColumnValues(entity).forEach(write::addWhereCol);
        return List.of(write);
    }
}
