package cz.sollania.portaro.exemplar;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

/**
 * Exemplar delegating every member to a wrapped exemplar; subclasses add view data.
 */
@RequiredArgsConstructor
public class ExemplarProxy implements Exemplar {

    @NonNull
    @Getter
    @Delegate(types = Exemplar.class)
    private final Exemplar exemplar;

    @Override
    public String toString() {
        return exemplar.toString();
    }
}
