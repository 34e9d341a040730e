package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;
import lombok.Value;

/**
 * A category of localization codes (the part of the code before the first dot).
 */
@Value
public class CategoryResponse {

    @NonNull String id;
    @NonNull Text text;
}
