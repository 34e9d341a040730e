/*
 * Holds an ordered list of viewable fields. The constructor copies the given list into a new
 * ArrayList, so later changes to the caller's list do not reach this container, and the
 * no-argument form starts empty. toString reports only the field count.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

public class SimpleViewableFieldContainer implements ViewableFieldContainer {

    @JsonIgnore(false)
    @NonNull
    @Getter
    private final List<ViewableField> fields;

    public SimpleViewableFieldContainer() {
        this(new ArrayList<>());
    }

    public SimpleViewableFieldContainer(List<ViewableField> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public static SimpleViewableFieldContainer emptyUnmodifiable() {
        return new SimpleViewableFieldContainer(List.of());
    }

    @Override
    public String toString() {
        return "ViewableFieldContainer{" +
                "with %s fields}".formatted(fields.size());
    }

}
