/*
 * Offers the department-created dialog on the current page while the current department is still
 * inactive, and offers nothing once it is active.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.page.CurrentPageDialogResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NoArgsConstructor;

/**
 * Shows {@link DepartmentCreatedResponse} when the current department is not active yet.
 */
@NoArgsConstructor
public class DepartmentCreatedResponseCurrentPageDialogResolver
        implements CurrentPageDialogResolver {

    @Override
    public Optional<ActionResponse> resolve(HttpServletRequest request,
                                            UserAuthentication currentAuth,
                                            Department currentDepartment) {

        // only for a department which is not active yet
        if((currentDepartment.isActive() == false)) {
            // A new stateless response is built on every call, and it reports itself as not
            // finished.
            return Optional.of(
                    new DepartmentCreatedResponse());
        } else {
            return Optional.empty();
        }
    }
}
