/*
 * Handles GET /set. Optional query parameters pick a department, or the root one, and a locale.
 * These are stored for the client through the department saver and Spring's LocaleResolver. Every
 * call ends in a redirect under the public context path.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentSaver;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * Sets the client's current department and/or locale, then redirects back (to the given path inside the
 * application, else to the index).
 */
@RequestMapping("/set")
@RequiredArgsConstructor
public class SetController extends GenericPageController {

    /**
     * This is the prefix of every redirect target and is read on each request.
     */
    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final CurrentDepartmentSaver currentDepartmentSaver;
    @NonNull private final LocaleResolver localeResolver;

    /**
     * Spring converts the department parameter into a Department; all parameters are optional, so
     * a bare /set only redirects to the index.
     */
    @GetMapping
    public ModelAndView set(@RequestParam(name = "department", required = false) @Nullable Department department,
                            @RequestParam(name = "rootDepartment", defaultValue = "false") boolean rootDepartment,
                            @RequestParam(name = "locale", required = false) @Nullable Locale locale,
                            @RequestParam(name = "redirect", required = false) @Nullable String redirect,
                            HttpServletRequest request,
                            HttpServletResponse response) {
        // rootDepartment=true overrides any department parameter given with it.
        if (rootDepartment) {
            department = rootDepartmentProvider.get();
        }
        // With no department, neither given nor the root one, the client's stored current
        // department stays as it is.
        if (department != null) {
            currentDepartmentSaver.save(department, request, response);
        }
        // An absent locale leaves the client's current locale untouched; department and locale can
        // be set in the same call.
        if (locale != null) {
            localeResolver.setLocale(request, response, locale);
        }
        // Only paths inside the application are followed, so the link cannot send users elsewhere.
        boolean localPath = redirect != null && redirect.startsWith("/") && !redirect.startsWith("//");
        // Example: redirect "/search?q=x" goes to the context path plus "/search?q=x". A missing
        // value, "search" (no leading slash) or "//host/x" all go to the context path plus "/".
        return ModelAndPageViewFactory.redirect(publicContextPath.get() + (localPath ? redirect : "/"));
    }
}
