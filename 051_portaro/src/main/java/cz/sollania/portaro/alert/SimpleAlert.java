/*
 * Immutable alert pairing a severity string with its text; ofDanger sets the severity to "danger".
 */
package cz.sollania.portaro.alert;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;
import lombok.Value;

/**
 * Alert with a fixed severity and text.
 */
@Value
public class SimpleAlert implements Alert {

    @NonNull String severity;
    @NonNull Text text;

    public static SimpleAlert ofDanger(@NonNull Text text) {
        return new SimpleAlert("danger", text);
    }
}
