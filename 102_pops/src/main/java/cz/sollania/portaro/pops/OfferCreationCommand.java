/*
 * Carries everything needed to create an offer: the offer's own values, plus the request context
 * (department, authentication, active user, session) that OfferCreator uses for permission checks
 * and action logging.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import jakarta.annotation.Nullable;
import jakarta.servlet.http.HttpSession;

import java.time.Instant;

import lombok.NonNull;

public record OfferCreationCommand (
        @NonNull String demandId,
        @NonNull BasicUser supplierRepresentative,
        @NonNull Integer quantity,
        @NonNull Price price,
        @NonNull Instant createDate,
        @Nullable Instant deleteDate,
        @Nullable String note,
        @NonNull Department currentDepartment,
        @NonNull UserAuthentication currentAuth,
        @NonNull User activeUser,
        @NonNull HttpSession session
) {

    /**
     * Builds the command for a brand-new offer. The create time is stamped as the moment of the
     * call, and the delete date is null because a new offer is not deleted.
     */
    public static OfferCreationCommand ofNewNow(
            @NonNull String demandId,
            @NonNull BasicUser supplierRepresentative,
            @NonNull Integer quantity,
            @NonNull Price price,
            @Nullable String note,
            @NonNull Department currentDepartment,
            @NonNull UserAuthentication currentAuth,
            @NonNull User activeUser,
            @NonNull HttpSession session

    ) {
        return new OfferCreationCommand(
                demandId,
                supplierRepresentative,
                quantity,
                price,
                Instant.now(),
                null,
                note,
                currentDepartment,
                currentAuth,
                activeUser,
                session
        );
    }
}
