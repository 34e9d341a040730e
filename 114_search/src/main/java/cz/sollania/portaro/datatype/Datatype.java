package cz.sollania.portaro.datatype;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;

import lombok.NonNull;

/**
 * Datovy typ hodnoty (napr. TEXT, NUMBER, seznam hodnot); identifikovan nazvem.
 */
public interface Datatype {

    String getName();

    static ScalarDatatype scalar(@NonNull String name) {
        return new ScalarDatatype(name);
    }

    /**
     * Ad hoc scalar datatype of a name which no loader knows.
     */
    static ScalarDatatype parseFallbackScalar(@NonNull String name) {
        return scalar(name);
    }

    static ScalarDatatype scalar(@NonNull String name, @NonNull Class<?> javaType) {
        return new ScalarDatatype(name, javaType, null);
    }

    static ScalarDatatype scalar(@NonNull String name, @NonNull Class<?> javaType, @NonNull Class<?> javaIdType) {
        return new ScalarDatatype(name, javaType, javaIdType);
    }

    /**
     * Datatype of values of an acceptable-values group; its name is the group id (e.g. "VALZEME"),
     * values are identified by string ids.
     */
    static ScalarDatatype acceptableValuesGroupValue(@NonNull String groupId) {
        return new ScalarDatatype(groupId, LabeledIdentified.class, String.class);
    }

    static ScalarDatatype acceptableValuesGroupValue(@NonNull LabeledValuesGroup<?> group) {
        return acceptableValuesGroupValue(group.getId());
    }

    static ListDatatype listOf(@NonNull ScalarDatatype nestedDatatype) {
        return new ListDatatype(nestedDatatype);
    }
}
