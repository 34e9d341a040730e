package cz.sollania.portaro.datatype;

import org.jspecify.annotations.Nullable;

/**
 * Prevadi textovou hodnotu na objekt podle datoveho typu (napr. id fondu na fond).
 */
public interface DatatypableStringConverter {

    @Nullable
    Object convertFromString(@Nullable String value, Datatype datatype);

    /**
     * Prevede hodnotu jednoducheho typu (string, cislo) na objekt datoveho typu; u seznamu po prvcich.
     */
    @Nullable
    Object convertFromSimpleTypePreservingStructure(@Nullable Object value, Datatype datatype);
}
