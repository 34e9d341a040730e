/*
 * Exposes the resolver over HTTP. A POST to /api/auth/multifactor/upgrade passes the caller's
 * authentication and the request's current department straight to the injected resolver. Its
 * ActionResponse becomes the response body.
 */
package cz.sollania.portaro.auth.multifactor;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/auth/multifactor")
@RequiredArgsConstructor
@ResponseBody
public class MultifactorAuthApiController extends GenericApiController {

    @NonNull
    private final AuthenticationUpgradeDialogResolver resolver;

    /**
     * Reads no request body. Exceptions from the resolver, such as FeatureNotEnabledException,
     * propagate out of this handler.
     */
    @PostMapping("/upgrade")
    public ActionResponse upgrade(UserAuthentication currentAuth, @CurrentDepartment Department currentDepartment) {
        return resolver.resolve(currentAuth, currentDepartment);
    }

}
