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
    /**
     * Jen ke čtení (nelze tisknout ani exportovat).
     */
    public static final int READONLY = 2;
    /**
     * Jen ke čtení a jen pro přihlášené.
     */
    public static final int LOGGED_READONLY = 3;
    /**
     * Jen pro knihovníky (editory).
     */
    public static final int EDITOR_ONLY = 4;
    /**
     * Jen pro administrátory.
     */
    public static final int ADMIN_ONLY = 5;

    @NonNull Integer id;

    @NonNull String name;

}
