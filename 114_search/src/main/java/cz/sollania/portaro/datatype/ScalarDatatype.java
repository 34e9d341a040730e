package cz.sollania.portaro.datatype;

import lombok.NonNull;
import lombok.Value;

/**
 * Datatype of single value, given by its name.
 */
@Value
public class ScalarDatatype implements Datatype {

    @NonNull String name;

    @Override
    public String toString() {
        return name;
    }
}
