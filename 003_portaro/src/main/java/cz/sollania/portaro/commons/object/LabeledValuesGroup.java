/*
 * Named group of labeled values, usable as a codebook looked up by string id. Its list sits behind
 * a provider created for each instance. addAcceptableValue appends to whatever list that provider
 * returns. Added values show up in getAll and lookups only as long as the provider keeps returning
 * the same list object.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Skupina hodnot s identifikatorem
 * @param <E> typ hodnot
 */
@RequiredArgsConstructor
public class LabeledValuesGroup<E extends LabeledIdentified<String>>
        implements Identified<String>, Serializable, Codebook<E, String>, AllValuesProvider<E> {

    private final @Getter
    @NonNull String id;

    /**
     * Because this field is initialized here, the generated constructor takes only the id.
     */
    private final @NonNull Provider<List<E>> acceptableValues = StaticProvider.of(new ArrayList<>());

    @Override
    public List<E> getAll() {
        return acceptableValues.get();
    }

    public void addAcceptableValue(E labeledValue) {
        acceptableValues.get().add(labeledValue);
    }

    @Override
    public E getById(@NonNull String id) {
        return ListUtil.getById(acceptableValues.get(), id);
    }

    @Override
    public Optional<E> findById(@NonNull String id) {
        return ListUtil.findById(acceptableValues.get(), id);
    }

    @Override
    public String toString() {
        // Only the id is printed, not the values.
        return "LabeledValuesGroup[" + id + "]";
    }

}
