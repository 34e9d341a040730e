package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.validation.constraints.NotEmpty;

import lombok.NonNull;

public record LabeledName(@NonNull String name, @NonNull Text text) implements NamedRecord, LabeledRecord, LabeledRefOrName {

    /**
     * Vytvori LabeledName s identickym textem. Pouzivat jen v jednoduchych pripadech,
     * kdy neni potreba mit lokalizace
     */
    public static LabeledName of(@NotEmpty @NonNull String nativeString) {
        return new LabeledName(nativeString, Texts.ofNative(nativeString));
    }

}
