package cz.sollania.portaro.user.deletion;

import org.jspecify.annotations.Nullable;

/**
 * Confirmations sent with a user deletion: which blocking states (registration debt, active loans,
 * group membership or representation) the deleting user accepts. A missing flag means not accepted.
 */
public record UserDeletionRequest(
        @Nullable Boolean ignoreUserRegistrationDebt,
        @Nullable Boolean ignoreActiveUserLoans,
        @Nullable Boolean ignoreUserIsRepresentativeOfGroup,
        @Nullable Boolean ignoreUserIsMemberOfGroup,
        @Nullable Boolean ignoreGroupHasMembers
) {
}
