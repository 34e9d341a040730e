/*
 * Loads a codebook table through the parent loader and builds each item by reflection. It calls a
 * public two-argument constructor of the item class with the row's id and name. The constructor is
 * looked up once, while this loader is constructed, so a class without a suitable one fails when
 * the loader is created rather than on the first load.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.sql.generator.QueryFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

import lombok.NonNull;
import lombok.Setter;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Codebook table loader creating each object by the (id, name) constructor of the given class.
 */
public class InstantiingLabeledIdentifiableLoaderSpringDb<E, ID> extends SpringDbLabeledIdentifiableLoader<E, ID> {

    @NonNull private final Constructor<E> constructor;

    /**
     * Trims the name read from the table (fixed-width columns are padded).
     */
    @Setter private boolean trimName = false;

    public InstantiingLabeledIdentifiableLoaderSpringDb(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull Class<E> type, @NonNull String table, @NonNull String idColumn, @NonNull String nameColumn, @NonNull String orderColumn) {
        super(jdbcTemplate, queryFactory, table, idColumn, nameColumn, orderColumn);
        this.constructor = findConstructor(type);
    }

    @SuppressWarnings("unchecked")
    private static <E> Constructor<E> findConstructor(Class<E> type) {
        // The first public constructor that has two parameters, the second of type String, is
        // taken. The type of the first parameter is not checked, so the id value must fit it when
        // newInstance runs.
        for (Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == 2 && c.getParameterTypes()[1] == String.class) {
                return (Constructor<E>) c;
            }
        }
        throw new IllegalArgumentException("Class %s has no public (id, name) constructor".formatted(type.getName()));
    }

    @Override
    protected E createObject(ID id, String name, ResultSet rs) {
        try {
            // The name is trimmed only when trimName is set and the name is not null; a null name
            // is passed to the constructor unchanged.
            return constructor.newInstance(id, trimName && name != null ? name.trim() : name);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot create %s of id %s".formatted(constructor.getDeclaringClass().getSimpleName(), id), e);
        }
    }
}
