/*
 * Single GET endpoint that reports the permission a user effectively has for one action. The
 * accessor does the resolution, and the controller only binds the two query parameters and returns
 * its ActionPermission as the body.
 */
package cz.sollania.portaro.view.web.rest.permission;

import cz.sollania.portaro.security.permission.ActionPermission;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/effective-user-permissions")
@ResponseBody
@RequiredArgsConstructor
public class EffectiveUserPermissionApiController extends GenericApiController {

    @NonNull
    private final ActionPermissionAccessor actionPermissionAccessor;

    @GetMapping
    public ActionPermission get(@RequestParam("user") BasicUser user, @RequestParam("action") Integer actionId) {
        return actionPermissionAccessor.getEffectivePermission(actionId, user);
    }

}
