/*
 * Refreshes an already matched local user from a MojeID user-info response. It populates a fresh
 * person command from the response and hands it to the merger registered for
 * AuthPairingProvider.MOJEID. The merge runs inside SideThreadAuthenticationIsolator, which
 * supplies the authentication used for the edit.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.merge.UserMerger;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MojeIDUserUpdater {

    @NonNull private final MojeIDPopulator mojeIDPopulator;
    /**
     * The updater looks up only the MOJEID key. If that entry is missing, get returns null and
     * update fails with NullPointerException.
     */
    @NonNull private final Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap;
    @NonNull private final SideThreadAuthenticationIsolator authIsolator;

    /**
     * Returns whatever user the merger produces from the command and the existing user.
     */
    public User update(Department ctx, User user, MojeIDUserInfoResponse userInfoResponse) {
        PersonEditationCommand populate = mojeIDPopulator.populate(ctx, userInfoResponse);

        return authIsolator.getAuthenticated(ctx, currentAuth -> userMergerByAuthPairingProviderMap.get(AuthPairingProvider.MOJEID)
                .merge(
                        ctx,
                        currentAuth,
                        populate,
                        user));
    }

}
