/*
 * Lists user permission entities, optionally narrowed by user and by action. Every entity is
 * loaded first and then filtered in memory.
 */
package cz.sollania.portaro.view.web.rest.permission;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.security.permission.UserPermissionEntity;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/user-permissions")
@ResponseBody
@RequiredArgsConstructor
public class UserPermissionApiController extends GenericApiController {

    @NonNull
    private final AllValuesProvider<UserPermissionEntity> userPermissionEntityLoader;

    @GetMapping
    public List<UserPermissionEntity> getAll(@RequestParam("user") Optional<BasicUser> user, @RequestParam("action") Optional<Integer> actionId) {
        // The full list is loaded on every call, whatever parameters are present.
        var result = userPermissionEntityLoader.getAll();
        // An absent parameter yields an empty Optional, so its filter is skipped; with neither
        // parameter the whole list is returned unfiltered.
        if (user.isPresent()) {
            // Matches on id equality, so a user given as the parameter keeps only entities whose
            // userId equals that user's id.
            result = ListUtil.filter(result, userPermissionDto -> userPermissionDto.getUserId().equals(user.get().getId()));
        }
        // Applied after the user filter, so when both are present the result is the intersection,
        // for example user 5 and action 3 keep only rows matching both.
        if (actionId.isPresent()) {
            result = ListUtil.filter(result, userPermissionDto -> userPermissionDto.getActionId().equals(actionId.get()));
        }
        return result;
    }

}
