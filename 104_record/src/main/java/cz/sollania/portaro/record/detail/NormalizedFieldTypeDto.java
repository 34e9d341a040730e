package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Uchovává údaje o definici pole nebo podpole, které jsou potřeba pro instanciaci {@link FieldType}.<br><br>
 *
 * Settery nejsou potřeba, je immutable.
 */
public record NormalizedFieldTypeDto (
    /**
     * MARC kód
     */
    @NonNull FieldTypeId typeId,

    /**
     * Popis pole.
     */
    @NonNull String nativeName,

    /**
     * Jestli se pole může opakovat.
     */
    boolean repeatable,
    @NonNull TransferType transferType,
    /**
     * Pokud je pole autoritní, má nastavenou navázanou autoritu
     */
    @Nullable Integer relatedAuthorityFondId,
    /**
     * Pokud je pole autoritní, má nastavené navázané podpole
     */
    @Nullable String relatedAuthoritySubfieldCode,
    /**
     * Je definice pole autoritní nebo ne?
     */
    @NonNull FieldGroupAuthorityType authorityType,
    /**
     * Jak se exportuje celé pole.
     */
    @Nullable FieldExportSetting fieldExportSetting,
    /**
     * Jak se exportuje hodnota podpole.
     */
    @Nullable FieldExportSetting subfieldExportSetting,

    @NonNull ScalarDatatype datatype
) {

    /**
     * Export target markers meaning "do not export" for a whole field and for a subfield value.
     */
    public static final String TARGET_EXPORT_FIELD_NOT_TO_EXPORT = "0";
    public static final String TARGET_EXPORT_SUBFIELD_NOT_TO_EXPORT = "#";


    /**
     * Level 2 ids are top fields; anything else is treated as a subfield.
     */
    public boolean isTopfield() {
        return typeId.getLevel() == 2;
    }

    /**
     * Equals a hashCode definované pouze na MARC kódu.
     */
    @Override
    public boolean equals(Object o) {
        // Identity is the type id only, so two DTOs differing in other values are equal and one is
        // dropped by the set in the converter.
        if (this == o) return true;
        return o instanceof NormalizedFieldTypeDto that
                && typeId.equals(that.typeId);
    }

    @Override
    public int hashCode() {
        return typeId.hashCode();
    }
}
