package cz.sollania.portaro.datatype;

import lombok.NonNull;
import lombok.Value;

/**
 * Datatype of list of values of the nested datatype.
 */
@Value
public class ListDatatype implements Datatype {

    @NonNull ScalarDatatype nestedDatatype;

    @Override
    public String getName() {
        return "LIST_" + nestedDatatype.getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
