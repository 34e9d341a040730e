/*
 * Typed setting reads. Each SettingKey must first be registered with a converter and a null
 * policy. Each provider then asks SettingRepo for the raw string on a department and passes it
 * through that registration's convert. clearCache empties the repo cache and then notifies the
 * registered listeners.
 */
package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Typed settings: each key is registered with a converter of the string value and with what to
 * give when the value is not set (null): null, an exception, or a supplied value. A blank value is
 * the converter's (a list setting given as '' is the empty list).
 * String values come from the repo (department, its parents, root, type default).
 */
@RequiredArgsConstructor
public class DefaultSettingLoader implements SettingLoader, CacheCleaner {

    @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull private final SettingRepo settingRepo;
    /**
     * Registering the same key again replaces its earlier converter and null policy.
     */
    private final Map<SettingKey<?>, KeyRegistration<?>> registrations = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so listeners can be added while clearCache is iterating over them.
     */
    private final List<Runnable> reloadedListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public <T> DefaultSettingLoader registerKeyReturningNullWhenNullSource(@NonNull SettingKey<T> key, @NonNull Converter<String, T> converter) {
        return register(key, converter, () -> null);
    }

    public <T> DefaultSettingLoader registerKeyThrowingWhenNullSource(@NonNull SettingKey<T> key, @NonNull Converter<String, T> converter) {
        // A null supplier makes convert throw "value is not set" instead of giving a fallback.
        return register(key, converter, null);
    }

    public <T> DefaultSettingLoader registerKeyReturningValueWhenNullSource(@NonNull SettingKey<T> key, @NonNull Converter<String, T> converter, @NonNull Supplier<T> nullSourceValueSupplier) {
        return register(key, converter, nullSourceValueSupplier);
    }

    private <T> DefaultSettingLoader register(SettingKey<T> key, Converter<String, T> converter, @Nullable Supplier<T> nullSourceValueSupplier) {
        registrations.put(key, new KeyRegistration<>(converter, nullSourceValueSupplier));
        return this;
    }

    @Override
    public <T> ContextualProvider<Department, T> getDepartmentedProvider(@NonNull SettingKey<T> key) {
        // The registration and the raw value are looked up on every getOn. An unregistered key
        // therefore fails only when a value is read, and the value follows cache clears.
        return department -> getRegistration(key).convert(key, department, settingRepo.getOn(typeId(key), department));
    }

    @Override
    public <T> ContextualProvider<Department, FondedValues<T>> getDepartmentedFondedValuesProvider(@NonNull SettingKey<T> key) {
        return department -> {
            KeyRegistration<T> registration = getRegistration(key);
            FondedValues<String> strings = settingRepo.getFondedOn(typeId(key), department);
            // Null converted values are skipped before put, since ConcurrentHashMap rejects null
            // values with a NullPointerException.
            Map<Integer, T> byFonds = new ConcurrentHashMap<>();
            strings.getSpecificByFondIds().forEach((fondId, value) -> {
                T converted = registration.convert(key, department, value);
                if (converted != null) {
                    byFonds.put(fondId, converted);
                }
            });
            // The value without fond goes through the same null policy, so it may be null or
            // throw.
            return new FondedValues<>(byFonds, registration.convert(key, department, strings.getNoFonded()));
        };
    }

    @Override
    public <T> Provider<T> getOnRootProvider(@NonNull SettingKey<T> key) {
        ContextualProvider<Department, T> departmented = getDepartmentedProvider(key);
        // The root department is fetched on each get, not when the provider is made.
        return () -> departmented.getOn(rootDepartmentProvider.get());
    }

    @Override
    public <T> Map<Department, T> getContextToValueMap(@NonNull SettingKey<T> key) {
        // Unlike the provider methods, an unregistered key fails here at once.
        KeyRegistration<T> registration = getRegistration(key);
        Map<Department, T> result = new java.util.LinkedHashMap<>();
        // Only departments with a non-blank value set directly (no fond) come from the repo, in
        // its order. Entries whose converted value is null are dropped.
        settingRepo.getCustomValuesByDepartments(typeId(key)).forEach((department, value) -> {
            T converted = registration.convert(key, department, value);
            if (converted != null) {
                result.put(department, converted);
            }
        });
        return result;
    }

    @Override
    public void clearCache() {
        settingRepo.clearCache();
        // Listeners run after the repo cache is emptied, so settings they read are loaded anew.
        reloadedListeners.forEach(Runnable::run);
    }

    @Override
    public void registerReloadedListener(@NonNull Runnable listener) {
        reloadedListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    private <T> KeyRegistration<T> getRegistration(SettingKey<T> key) {
        // The cast holds because register stores a key only with a converter of the same T.
        KeyRegistration<T> registration = (KeyRegistration<T>) registrations.get(key);
        if (registration == null) {
            throw new IllegalStateException("Setting key %s is not registered".formatted(key));
        }
        return registration;
    }

    private static SettingTypeId typeId(SettingKey<?> key) {
        return new SettingTypeId(key.getSection(), key.getName());
    }

    private record KeyRegistration<T>(@NonNull Converter<String, T> converter, @Nullable Supplier<T> nullSourceValueSupplier) {

        @Nullable T convert(SettingKey<T> key, Department department, @Nullable String value) {
            // A null string means nothing is set on the department chain and the type has no
            // default.
            if (value == null) {
                if (nullSourceValueSupplier == null) {
                    throw new IniValueLoadException(typeId(key), department.getId(), "value is not set", null);
                }
                return nullSourceValueSupplier.get();
            }
            try {
                // A blank but non-null string is not treated as unset; the converter decides, e.g.
                // '' for a list setting gives the empty list.
                return converter.convert(value);
            } catch (RuntimeException e) {
                // Any RuntimeException from the converter is wrapped with the raw value and its
                // message, keeping it as the cause. For example, a number converter given "abc"
                // surfaces as "cannot convert value 'abc': …".
                throw new IniValueLoadException(typeId(key), department.getId(), "cannot convert value '%s': %s".formatted(value, e.getMessage()), e);
            }
        }
    }
}
