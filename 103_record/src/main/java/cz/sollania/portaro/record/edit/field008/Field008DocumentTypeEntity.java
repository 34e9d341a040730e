package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

/**
 * Typ dokumentu pole 008 (BK = Knihy, CF = Počítačové soubory, ...), jehož kód určuje význam
 * pozic 18-34.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Value
public class Field008DocumentTypeEntity implements Serializable, Identified<Integer> {

    @NonNull Integer id;

    /**
     * Dvoupísmenný kód typu dokumentu, např. "BK".
     */
    @NonNull String code;

    @NonNull String description;

}
