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

    static ListDatatype listOf(@NonNull Datatype nestedDatatype) {
        return new ListDatatype(nestedDatatype);
    }
}
