package cz.sollania.portaro.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

/**
 * All dialogs to open on the current page right after it loads, in the order they are shown.
 */
public interface CurrentPageDialogsResolver {

    List<ActionResponse> resolve(HttpServletRequest request, UserAuthentication currentAuth, Department currentDepartment);
}
