package cz.sollania.portaro.user.edit.applier;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import org.jspecify.annotations.Nullable;

/**
 * Sets a requested value on the target. A null request field (not sent) leaves the value as it is,
 * an empty Optional clears it. The resolver turns the request into the new value (it may merge it
 * with the current one); the setter runs only when the comparator sees a change.
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SimpleSetValueApplier<TARGET, VALUE, REQUEST> {

    @NonNull BiConsumer<TARGET, VALUE> setter;
    @NonNull Function<TARGET, VALUE> getter;
    @NonNull BiFunction<TARGET, REQUEST, VALUE> resolver;
    @NonNull BiPredicate<VALUE, VALUE> comparator;

    @SuppressWarnings("unchecked")
    public SimpleSetValueApplier(@NonNull BiConsumer<TARGET, VALUE> setter, @NonNull Function<TARGET, VALUE> getter) {
        this(setter, getter, (target, request) -> (VALUE) request, Objects::equals);
    }

    /**
     * @return true when the target's value changed
     */
    public boolean apply(@NonNull TARGET target, @Nullable Optional<REQUEST> requestField) {
        if (requestField == null) {
            return false;
        }
        VALUE newValue = requestField.map(request -> resolver.apply(target, request)).orElse(null);
        return setIfChanged(target, newValue);
    }

    protected boolean setIfChanged(@NonNull TARGET target, @Nullable VALUE newValue) {
        VALUE oldValue = getter.apply(target);
        if (oldValue == null ? newValue == null : newValue != null && comparator.test(oldValue, newValue)) {
            return false;
        }
        setter.accept(target, newValue);
        return true;
    }
}
