package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.ValueMatchingContextProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProxiedList;
import cz.sollania.portaro.department.Department;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Typed values of settings; a value set on a department applies to its subdepartments unless they
 * have their own.
 */
public interface SettingLoader extends CacheCleaner {

    <T> ContextualProvider<Department, T> getDepartmentedProvider(@NonNull SettingKey<T> key);

    <T> ContextualProvider<Department, FondedValues<T>> getDepartmentedFondedValuesProvider(@NonNull SettingKey<T> key);

    <T> Provider<T> getOnRootProvider(@NonNull SettingKey<T> key);

    /**
     * Values set directly on departments (without fond), by department.
     */
    <T> Map<Department, T> getContextToValueMap(@NonNull SettingKey<T> key);

    /**
     * The listener runs after each reload of the settings (clearing of their cache).
     */
    void registerReloadedListener(@NonNull Runnable listener);

    /**
     * The one department on which the setting is set directly to a given value.
     */
    default <T> ValueMatchingContextProvider<Department, T, T> getValueMatchingContextProvider(@NonNull SettingKey<T> key) {
        return ValueMatchingContextProvider.ofSingleValueMatching(
                () -> getContextToValueMap(key),
                value -> new ItemNotFoundException(Department.class, "%s = %s".formatted(key, value))
        );
    }

    /**
     * Departments on which the setting is set directly to the given value, read anew on every get
     * (e.g. the departments where a foreign system sync is enabled).
     */
    default <T> Provider<Collection<Department>> getStaticValueMatchingContextsProvider(@NonNull SettingKey<T> key, @NonNull T value) {
        return () -> getContextToValueMap(key).entrySet().stream()
                .filter(entry -> value.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .toList();
    }

    default <T> T getOn(@NonNull SettingKey<T> key, @NonNull Department department) {
        return getDepartmentedProvider(key).getOn(department);
    }

    default <T> T getOnRoot(@NonNull SettingKey<T> key) {
        return getOnRootProvider(key).get();
    }

    /**
     * List setting of the root department as a list that reads the setting on every access, so a
     * changed setting shows without a restart.
     */
    default <E> List<E> getOnRootProvidedList(@NonNull SettingKey<List<E>> key) {
        Provider<List<E>> provider = getOnRootProvider(key);
        return new ProxiedList<>() {
            @Override
            protected List<E> getList() {
                return provider.get();
            }
        };
    }
}
