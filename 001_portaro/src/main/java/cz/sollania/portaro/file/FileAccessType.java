package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.Value;

/**
 * Typ přístupu k souborům adresáře (číselník def_fulltext_pristup).
 */
@Value
public class FileAccessType implements Identified<Integer> {

    /**
     * Přístup povolen (bez omezení).
     */
    public static final int PERMIT_ID = 1;

    @NonNull Integer id;

    @NonNull String name;

}
