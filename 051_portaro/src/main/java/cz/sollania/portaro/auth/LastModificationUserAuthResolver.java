package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Who to record as the author of a change: the active user of the current authentication when he
 * is evided, otherwise the system (portaro) user, recorded instead of an anonymous or not-yet-stored
 * user.
 */
@RequiredArgsConstructor
public class LastModificationUserAuthResolver {

    @NonNull private final Provider<@NonNull Integer> portaroUserIdProvider;

    /**
     * Id of the user to record as the one who made the change.
     */
    public Integer resolveUserId(@NonNull UserAuthentication currentAuth) {
        return currentAuth.getActiveUser().isEvided() ? (Integer) currentAuth.getActiveUser().getId() : portaroUserIdProvider.get();
    }
}
