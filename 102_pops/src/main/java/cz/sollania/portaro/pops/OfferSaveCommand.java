/*
 * Pairs an offer to save with the authentication and department context that OfferSaver passes on
 * when deconfirming agreements.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record OfferSaveCommand(
        @NonNull Offer offer,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx
) {
}
