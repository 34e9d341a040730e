/*
 * Stores the chosen department's id as a persistent cookie on the response; nothing is read or
 * changed on the request.
 */
package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;

/**
 * Keeps the chosen department id in the cookie the current department resolver reads first.
 */
public class CookieCurrentDepartmentSaver implements CurrentDepartmentSaver {

    /**
     * Public so that code reading the cookie can use the same name.
     */
    public static final String COOKIE_NAME = "cz.sollania.portaro.view.util.CurrentBuildingRepository.CURRENT_BUILDING";
    /**
     * One year: 365 × 24 × 60 × 60 = 31,536,000 seconds, so the choice survives browser restarts.
     */
    private static final int MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

    @Override
    public void save(@NonNull Department department, @NonNull HttpServletRequest request, @NonNull HttpServletResponse response) {
        Cookie cookie = new Cookie(COOKIE_NAME, String.valueOf(department.getId()));
        String contextPath = request.getContextPath();
        // The cookie is scoped to the application's context path, or to "/" when the application
        // runs at the root and the context path is empty.
        cookie.setPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
        // HttpOnly keeps page scripts from reading the cookie, while the browser still sends it
        // with requests.
        cookie.setHttpOnly(true);
        cookie.setMaxAge(MAX_AGE_SECONDS);
        response.addCookie(cookie);
    }
}
