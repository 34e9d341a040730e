/*
 * Input for OfferDeleter: the offer id, the user stamped as deleter, the department and
 * authentication used for the permission check, and the session whose id tags the log entry.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import jakarta.servlet.http.HttpSession;

import lombok.NonNull;

public record OfferDeletionCommand(
        @NonNull Integer offerId,
        @NonNull User activeUser,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull HttpSession session
) {
}
