/*
 * One allowed value of a field indicator, whose id is the indicator value and whose name is a
 * display label. The four factory methods cover the empty "#" value, an unknown but non-blank
 * value, a standard named value and a numeric value. All of them go through one private
 * constructor. getText then chooses between a native "name - value" text for numeric indicators
 * and a localized lookup that depends on whether the owning field is ind1 or ind2 and whether it
 * belongs to an authority.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Jedna přípustná hodnota indikátoru pole.
 */
public class Indicator extends BasicNamedLabeledIdentified<String> implements Serializable {

    @NonNull
    private final FieldTypeId fieldTypeId;
    /**
     * Empty and unknown indicators are always created as default, while standard and numeric ones
     * take this flag from the caller.
     */
    private final boolean isDefault;
    /** Číselný indikátor se zobrazuje jako název s hodnotou, bez lokalizace z tabulky indikátorů. */
    private final boolean numeric;

    public static Indicator createEmpty(@NonNull FieldTypeId fieldTypeId) {
        return new Indicator(IndicatorType.DEFAULT_NAME, IndicatorType.STANDARD_EMPTY_IND, fieldTypeId, true, false);
    }

    public static Indicator createUnknown(@NonNull FieldTypeId fieldTypeId, @NotBlank @NonNull String value) {
        // Assert.hasText throws an IllegalArgumentException for null, empty or whitespace-only
        // values, so an unknown indicator always has a visible id.
        Assert.hasText(value, "Uknown indicator value can't be empty");
        return new Indicator(IndicatorType.DEFAULT_NAME, value, fieldTypeId, true, false);
    }

    public static Indicator createStandard(
            String name,
            @NotEmpty @NonNull String value,
            @NonNull FieldTypeId fieldTypeId,
            boolean isDefault
    ) {
        return new Indicator(name, value, fieldTypeId, isDefault, false);
    }

    public static Indicator createNumeric(
            String name,
            int value,
            @NonNull FieldTypeId fieldTypeId,
            boolean isDefault
    ) {
        // The number is stored as its string form, for example 3 becomes "3", because the id type
        // is String.
        return new Indicator(name, String.valueOf(value), fieldTypeId, isDefault, true);
    }

    private Indicator(
            String name,
            @NotEmpty @NonNull String value,
            @NonNull FieldTypeId fieldTypeId,
            boolean isDefault,
            boolean numeric
    ) {
        // The superclass receives the value as the id and the name as the label, so getId()
        // returns the indicator value.
        super(value, name);
        this.fieldTypeId = fieldTypeId;
        this.isDefault = isDefault;
        this.numeric = numeric;
    }

    @Override
    public Text getText() {
        if (numeric) {
            // For example, the name "Level" and the value 3 produce the native text "Level - 3",
            // and the indicator table is never consulted.
            return Texts.ofNative(getName() + " - " + getId());
        }
        // Authority fields look the value up in a different table than document fields. In both
        // cases the lookup uses the column "NAZEV".
        String table = fieldTypeId.isInAuthority() ? "DEF_AUTINDIK" : "DEF_DOKINDIK";
        String column = "NAZEV";
        return switch (fieldTypeId.getCode()) {
            // The two indicator codes differ only in argument order: ind1 passes the value first
            // and a space second, and ind2 passes a space first and the value second. getName() is
            // given as the native fallback.
            case FieldTypes.IND_1_FIELD_CODE -> Texts.ofColumnMessageCodedOrNative(getName(), table, column, getId(), " ");
            case FieldTypes.IND_2_FIELD_CODE -> Texts.ofColumnMessageCodedOrNative(getName(), table, column, " ", getId());
            // Any field code other than the two indicator codes is rejected, even though the
            // factory methods accept any FieldTypeId.
            default -> throw new IllegalArgumentException("Indicator field code can be only %s or %s, but is %s"
                    .formatted(FieldTypes.IND_1_FIELD_CODE, FieldTypes.IND_2_FIELD_CODE, fieldTypeId.getCode()));
        };
    }

    /**
     * Zda jde o výchozí hodnotu indikátoru.
     */
    public boolean isDefault() {
        return isDefault;
    }

}
