package cz.sollania.portaro.property;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.repo.OptionallyDefaultable;
import cz.sollania.portaro.datatype.Datatype;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.TypeDescriptor;

/**
 * Immutable property; id and name are the same. Equal by name, so it can be used as a map key.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class ImplementedJavatypedDatatypedProperty<E> implements JavatypedDatatypedProperty<E>, OptionallyDefaultable<E> {

    @EqualsAndHashCode.Include
    @NonNull String name;
    @NonNull Text text;
    @NonNull Datatype datatype;
    @NonNull TypeDescriptor javaType;
    @Getter(AccessLevel.NONE) @Nullable E defaultValue;
    @Getter(AccessLevel.NONE) @NonNull UnaryOperator<E> beforeSetModifier;

    @Override
    public String getId() {
        return name;
    }

    @Override
    public Optional<E> getDefault() {
        return Optional.ofNullable(defaultValue);
    }

    public ImplementedJavatypedDatatypedProperty<E> withDefault(E defaultValue) {
        return new ImplementedJavatypedDatatypedProperty<>(name, text, datatype, javaType, defaultValue, beforeSetModifier);
    }

    /**
     * Modifier applied to each value before it is set (e.g. blank string to null).
     */
    public ImplementedJavatypedDatatypedProperty<E> modifyBeforeSet(@NonNull UnaryOperator<E> modifier) {
        return new ImplementedJavatypedDatatypedProperty<>(name, text, datatype, javaType, defaultValue, modifier);
    }

    /**
     * Check applied to each non-null value after the modifiers (e.g. Assert); it throws on an invalid value.
     */
    public ImplementedJavatypedDatatypedProperty<E> checkNotnullModifiedValue(@NonNull Consumer<E> check) {
        return modifyBeforeSet(value -> {
            E modified = beforeSetModifier.apply(value);
            if (modified != null) {
                check.accept(modified);
            }
            return modified;
        });
    }

    public @Nullable E modifyAndCheckSetValue(@Nullable E value) {
        return value == null ? null : beforeSetModifier.apply(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
