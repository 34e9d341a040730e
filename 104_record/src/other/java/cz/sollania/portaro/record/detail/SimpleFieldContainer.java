/*
 * Holds fields in its own list, copied from the constructor argument.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class SimpleFieldContainer<F extends Fieldable<?>> implements FieldContainer<F>, Serializable {

    @NonNull
    private final List<F> fields;

    public SimpleFieldContainer() {
        this(new ArrayList<>());
    }

    public SimpleFieldContainer(List<F> fields) {
        // A null argument fails in the ArrayList copy.
        this.fields = new ArrayList<>(fields) ;
    }

    @Override
    @JsonIgnore
    @NonNull
    public List<F> getFields() {
        // Returns the internal list itself, so changes made through it change the container.
        return fields;
    }

}
