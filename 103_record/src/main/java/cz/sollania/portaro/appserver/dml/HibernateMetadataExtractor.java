package cz.sollania.portaro.appserver.dml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.hibernate.boot.Metadata;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.JoinedSubclass;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.jspecify.annotations.Nullable;

/**
 * Reads the table and columns of a JPA entity (and the column values of an entity instance) from
 * the Hibernate mapping metadata.
 */
@RequiredArgsConstructor
public class HibernateMetadataExtractor {

    @NonNull private final Metadata metadata;

    public @NonNull String getTableName(@NonNull Class<?> entityClass) {
        return binding(entityClass).getTable().getName();
    }

    /**
     * Id column names (more than one for a composite id).
     */
    public @NonNull List<String> getIdColumnNames(@NonNull Class<?> entityClass) {
        return binding(entityClass).getIdentifier().getColumns().stream().map(Column::getName).toList();
    }

    public @NonNull Map<String, @Nullable Object> getIdColumnValues(@NonNull Object entity) {
        return columnValues(entity, idProperties(binding(entity.getClass())));
    }

    /**
     * The tables an entity is written to, its root table first, each with its key columns (the id
     * columns in the root table, the join columns in the table of a joined subclass) and the values
     * of the insertable or updatable non-key columns it holds. An entity of a joined subclass
     * (JOINED inheritance) has a table for each class of its hierarchy; any other entity has its
     * one table with all its columns.
     */
    public @NonNull List<EntityTable> getTables(@NonNull Object entity) {
        PersistentClass binding = binding(entity.getClass());
        List<EntityTable> tables = new ArrayList<>();
        PersistentClass current = binding;
        while (current instanceof JoinedSubclass subclass) {
            tables.addFirst(new EntityTable(subclass.getTable().getName(), columnNames(subclass.getKey().getColumns()), columnValues(entity, writable(subclass.getProperties()))));
            current = subclass.getSuperclass();
        }
        List<Property> properties = tables.isEmpty() ? binding.getPropertyClosure() : current.getProperties();
        tables.addFirst(new EntityTable(current.getTable().getName(), columnNames(current.getIdentifier().getColumns()), columnValues(entity, writable(properties))));
        return tables;
    }

    public record EntityTable(@NonNull String name, @NonNull List<String> keyColumns, @NonNull Map<String, @Nullable Object> nonKeyColumnValues) {}

    private static List<Property> writable(List<Property> properties) {
        return properties.stream()
                .filter(property -> property.isInsertable() || property.isUpdateable())
                .toList();
    }

    private static List<String> columnNames(List<Column> columns) {
        return columns.stream().map(Column::getName).toList();
    }

    private Map<String, @Nullable Object> columnValues(Object entity, List<Property> properties) {
        Map<String, @Nullable Object> values = new LinkedHashMap<>();
        for (Property property : properties) {
            List<Column> columns = property.getColumns();
            if (columns.size() != 1) {
                throw new IllegalStateException("Property %s of %s has %s columns, only single column properties are supported".formatted(property.getName(), entity.getClass().getSimpleName(), columns.size()));
            }
            values.put(columns.getFirst().getName(), property.getGetter(entity.getClass()).get(entity));
        }
        return values;
    }

    private List<Property> idProperties(PersistentClass binding) {
        if (binding.getIdentifierProperty() != null) {
            return List.of(binding.getIdentifierProperty());
        }
        return new ArrayList<>(binding.getIdentifierMapper().getProperties());
    }

    private PersistentClass binding(Class<?> entityClass) {
        PersistentClass binding = metadata.getEntityBinding(entityClass.getName());
        if (binding == null) {
            throw new IllegalArgumentException("Class %s is not a mapped entity".formatted(entityClass.getName()));
        }
        return binding;
    }
}
