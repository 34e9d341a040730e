package cz.sollania.portaro.user.edit.applier;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Like {@link SimpleSetValueApplier}, but a field that was not sent gets a default when the target
 * has no value yet; the default is computed from the editation input (current department,
 * authentication...) and the target.
 */
public class InputableAndDefaultableSetValueApplier<INPUT, TARGET, VALUE, REQUEST> extends SimpleSetValueApplier<TARGET, VALUE, REQUEST> {

    @NonNull private final Function<TARGET, VALUE> getter;
    @NonNull private final BiFunction<INPUT, TARGET, VALUE> defaultValueProvider;

    public InputableAndDefaultableSetValueApplier(@NonNull BiConsumer<TARGET, VALUE> setter, @NonNull Function<TARGET, VALUE> getter, @NonNull BiFunction<INPUT, TARGET, VALUE> defaultValueProvider, @NonNull BiFunction<TARGET, REQUEST, VALUE> resolver, @NonNull BiPredicate<VALUE, VALUE> comparator) {
        super(setter, getter, resolver, comparator);
        this.getter = getter;
        this.defaultValueProvider = defaultValueProvider;
    }

    @SuppressWarnings("unchecked")
    public InputableAndDefaultableSetValueApplier(@NonNull BiConsumer<TARGET, VALUE> setter, @NonNull Function<TARGET, VALUE> getter, @NonNull BiFunction<INPUT, TARGET, VALUE> defaultValueProvider) {
        this(setter, getter, defaultValueProvider, (target, request) -> (VALUE) request, Objects::equals);
    }

    /**
     * The default of a field not sent, for a new target.
     */
    public VALUE getDefault(@NonNull INPUT input, @NonNull TARGET target) {
        return defaultValueProvider.apply(input, target);
    }

    /**
     * @return true when the target's value changed
     */
    public boolean apply(@NonNull TARGET target, @NonNull INPUT input, @Nullable Optional<REQUEST> requestField) {
        if (requestField == null) {
            return getter.apply(target) == null && setIfChanged(target, defaultValueProvider.apply(input, target));
        }
        return apply(target, requestField);
    }
}
