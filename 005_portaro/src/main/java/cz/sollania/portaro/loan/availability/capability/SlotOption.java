package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;

/**
 * Volba časového slotu ve formuláři žádosti; id je id slotu.
 */
public record SlotOption(
        @NonNull String id,
        @NonNull Text text
) implements LabeledIdentified<String> {

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Text getText() {
        return text;
    }
}
