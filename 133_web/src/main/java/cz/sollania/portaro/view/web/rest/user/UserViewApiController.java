/*
 * Serves the settings a client needs to render the user list and a single user's detail page, as
 * two GET endpoints under /api/users that are hidden from the generated API documentation. Both
 * pass the current authentication and department to a view factory. The detail endpoint first
 * checks permission through securityManager, which it inherits from GenericApiController.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Hidden
@RequestMapping("/api/users")
@ResponseBody
@Slf4j
@RequiredArgsConstructor
public class UserViewApiController extends GenericApiController {

    @NonNull
    private final UsersViewFactory usersViewFactory;

    @NonNull
    private final UserDetailViewFactory userDetailViewFactory;

    @GetMapping("users-view")
    public UsersViewResponse getViewSettings(UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        // The response contains only permission flags worked out by UsersViewFactory for this
        // authentication and department.
        return usersViewFactory.createView(currentAuth, currentDepartment);
    }

    /**
     * The id path segment is bound straight to a User argument, so the user is looked up before
     * this method runs.
     */
    @GetMapping("{id}/detail-view")
    public UserDetailViewResponse getDetailViewSettings(@SuppressWarnings("MVCPathVariableInspection") @PathVariable("id") User user,
                                                 UserAuthentication currentAuth,
                                                 @CurrentDepartment Department currentDepartment,
                                                 @ServerUrl String serverUrl) {
        // The check runs before any view is built, so a caller without USER_SHOW on this user in
        // this department gets an exception instead of a view.
        securityManager.throwIfCannot(SecurityActions.USER_SHOW, currentAuth, currentDepartment, user);

        // The server URL is passed along so the factory has the server's base address when
        // building the detail view.
        return userDetailViewFactory.createView(user, currentAuth, currentDepartment, serverUrl);
    }
}
