package cz.sollania.portaro.user.edit.applier;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Like {@link SimpleSetValueApplier}, but a field that was not sent gets the default when the
 * target has no value yet. An explicitly empty Optional clears the value and takes no default.
 */
public class DefaultebleSetValueApplier<TARGET, VALUE> extends SimpleSetValueApplier<TARGET, VALUE, VALUE> {

    @NonNull private final Function<TARGET, VALUE> getter;
    @NonNull private final Supplier<VALUE> defaultValueProvider;

    public DefaultebleSetValueApplier(@NonNull BiConsumer<TARGET, VALUE> setter, @NonNull Function<TARGET, VALUE> getter, @NonNull Supplier<VALUE> defaultValueProvider) {
        super(setter, getter);
        this.getter = getter;
        this.defaultValueProvider = defaultValueProvider;
    }

    @Override
    public boolean apply(@NonNull TARGET target, @Nullable Optional<VALUE> requestField) {
        if (requestField == null) {
            return getter.apply(target) == null && setIfChanged(target, defaultValueProvider.get());
        }
        return super.apply(target, requestField);
    }
}
