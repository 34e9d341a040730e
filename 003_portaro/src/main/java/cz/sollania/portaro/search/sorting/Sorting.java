package cz.sollania.portaro.search.sorting;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;
import lombok.Value;

/**
 * Razeni vysledku hledani; id je nazev pole, uvodni minus znamena sestupne razeni (napr. "-freq").
 */
@Value
public class Sorting implements LabeledIdentified<String> {

    @NonNull String id;
    @NonNull Text text;

    public static Sorting ofIdAsNativeText(@NonNull String id) {
        return new Sorting(id, Texts.ofNative(id));
    }
}
