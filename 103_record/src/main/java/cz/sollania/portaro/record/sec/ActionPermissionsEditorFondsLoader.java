/*
 * Lists the enabled fonds that a user is permitted to edit. Each enabled fond is converted to its
 * edit action id, and the user's effective permission for that action decides whether the fond is
 * kept. Non-evided users are rejected before any permission lookup.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.security.permission.ActionPermission;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ActionPermissionsEditorFondsLoader implements UserFondsLoader {

    @NonNull
    private final ActionPermissionAccessor actionPermissionAccessor;
    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull
    private final Function<@NonNull Fond, @NonNull Integer> fondToEditActionIdConverter;

    @Override
    public List<Fond> getAllByUser(BasicUser user) {
        // Users who are not evided get an empty list without iterating fonds or asking the
        // permission accessor.
        if (!user.isEvided()) {
            return List.of();
        }
        // The filter preserves the provider's order and asks for permission once per enabled fond.
        return ListUtil.filter(this.enabledFondsProvider.getAll(), fond -> isFondPermitted(user, fond));
    }

    private boolean isFondPermitted(BasicUser user, Fond fond) {
        Integer fondActionId = this.fondToEditActionIdConverter.apply(fond);
        // The effective permission for the fond's action id, not a raw grant, decides inclusion.
        ActionPermission effectivePermission = this.actionPermissionAccessor.getEffectivePermission(fondActionId, user);
        return effectivePermission.permitted();
    }
}
