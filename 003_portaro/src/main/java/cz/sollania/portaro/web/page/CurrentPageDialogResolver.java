package cz.sollania.portaro.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

/**
 * Dialog to open on the current page right after it loads (e.g. a notice or a form the user has to
 * fill in first); empty when there is none.
 */
public interface CurrentPageDialogResolver {

    Optional<ActionResponse> resolve(HttpServletRequest request, UserAuthentication currentAuth, Department currentDepartment);
}
