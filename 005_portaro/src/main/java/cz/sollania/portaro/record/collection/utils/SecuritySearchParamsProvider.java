/*
 * A registry of factories for search parameter values that limit collections to those a user may
 * see. The factories are keyed by the parameter property and kept in a concurrent map, so
 * registration and lookup may happen from different threads.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * Registry of factories of search parameters restricting collections to those the user may see.
 */
public class SecuritySearchParamsProvider {

    private final Map<Property<?>, ParameterFactory<?>> factories = new ConcurrentHashMap<>();

    /**
     * Registering the same property again replaces the earlier factory.
     */
    public <T> void register(@NonNull Property<T> parameter, @NonNull ParameterFactory<T> factory) {
        factories.put(parameter, factory);
    }

    /**
     * The cast is unchecked. It is correct only because register ties each property of type T to a
     * factory of the same T.
     */
    @SuppressWarnings("unchecked")
    public <T> ParameterFactory<T> getParameter(@NonNull Property<?> parameter) {
        ParameterFactory<?> factory = factories.get(parameter);
        // Asking for a property that has no registration fails at once rather than returning null.
        if (factory == null) {
            throw new IllegalStateException("No security search parameter factory registered for " + parameter);
        }
        return (ParameterFactory<T>) factory;
    }

    /**
     * Builds the parameter value from the user, the department and the lists of private and public
     * categories.
     */
    @FunctionalInterface
    public interface ParameterFactory<T> {
        T create(@NonNull BasicUser user, @NonNull Department department, @NonNull List<RecordCollectionCategory> privateCategories, @NonNull List<RecordCollectionCategory> publicCategories);
    }
}
