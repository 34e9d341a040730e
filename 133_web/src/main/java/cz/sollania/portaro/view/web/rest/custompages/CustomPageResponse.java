/*
 * Carries a rendered custom page with its id and display name.
 */
package cz.sollania.portaro.view.web.rest.custompages;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

public record CustomPageResponse(
        @NonNull String page,
        @NonNull Text pageName,
        @NonNull String htmlContext
) {
}
