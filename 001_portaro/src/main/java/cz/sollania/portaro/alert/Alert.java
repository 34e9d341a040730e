package cz.sollania.portaro.alert;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Notice shown on top of the pages (e.g. an unsupported browser or an unset server url); the
 * severity is the bootstrap style name (danger, warning, info, success).
 */
public interface Alert {

    @NonNull
    String getSeverity();

    @NonNull
    Text getText();
}
