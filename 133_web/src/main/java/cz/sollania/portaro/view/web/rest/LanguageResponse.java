package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;
import lombok.Value;

/**
 * A language enabled for localizations (language code and its name).
 */
@Value
public class LanguageResponse {

    @NonNull String id;
    @NonNull Text text;
}
