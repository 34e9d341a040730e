/*
 * Merges the properties of several generators into one set by running them in list order on the
 * same object. Because ObjectProperties.of keeps the first property per key, an earlier
 * generator's value beats a later one's.
 */
package cz.sollania.portaro.prop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sestavi vlastnosti objektu postupne vsemi generatory (i pozdeji pridanymi); pri shode klice
 * vyhrava vlastnost drivejsiho generatoru.
 */
@RequiredArgsConstructor
public class CompositeObjectPropertiesGenerator<E> implements ObjectPropertiesGenerator<E> {

    @NonNull private final List<ObjectPropertiesGenerator<? super E>> generators;

    public static <E> CompositeObjectPropertiesGenerator<E> of(@NonNull List<? extends ObjectPropertiesGenerator<? super E>> generators) {
        // Copying into a CopyOnWriteArrayList lets add append without touching the caller's list,
        // and a generate call already iterating keeps its snapshot.
        return new CompositeObjectPropertiesGenerator<>(new CopyOnWriteArrayList<>(generators));
    }

    public CompositeObjectPropertiesGenerator<E> add(@NonNull ObjectPropertiesGenerator<? super E> generator) {
        generators.add(generator);
        return this;
    }

    @Override
    public ObjectProperties generate(@NonNull E object) {
        List<ObjectProperty<?>> properties = new ArrayList<>();
        for (ObjectPropertiesGenerator<? super E> generator : generators) {
            properties.addAll(generator.generate(object).values());
        }
        return ObjectProperties.of(properties);
    }
}
