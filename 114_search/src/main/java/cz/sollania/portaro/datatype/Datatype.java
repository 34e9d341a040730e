package cz.sollania.portaro.datatype;

import lombok.NonNull;

/**
 * Datovy typ hodnoty (napr. TEXT, NUMBER, seznam hodnot); identifikovan nazvem.
 */
public interface Datatype {

    String getName();

    static ScalarDatatype scalar(@NonNull String name) {
        return new ScalarDatatype(name);
    }

    static ScalarDatatype scalar(@NonNull String name, @NonNull Class<?> javaType) {
        return new ScalarDatatype(name, javaType, null);
    }

    static ScalarDatatype scalar(@NonNull String name, @NonNull Class<?> javaType, @NonNull Class<?> javaIdType) {
        return new ScalarDatatype(name, javaType, javaIdType);
    }

    static ListDatatype listOf(@NonNull Datatype nestedDatatype) {
        return new ListDatatype(nestedDatatype);
    }
}
