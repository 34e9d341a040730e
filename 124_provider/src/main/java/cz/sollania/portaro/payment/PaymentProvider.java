package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;
import lombok.Value;

/**
 * Způsob placení (hotově, terminál, platební brána), daný svým id (např. "cash").
 */
@Value
public class PaymentProvider implements LabeledIdentified<String> {

    @NonNull String id;

    @Override
    public Text getText() {
        return Texts.ofNative(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
