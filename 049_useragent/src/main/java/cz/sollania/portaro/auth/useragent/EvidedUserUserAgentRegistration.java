/*
 * Pairs a User-Agent matcher with a per-department user provider, so one registration both
 * recognizes a client and names the user it acts as.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.matcher.Matcher;
import cz.sollania.portaro.user.User;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class EvidedUserUserAgentRegistration implements Matcher<String> {
    @NonNull
    private final Matcher<String> matcher;
    @NonNull
    private final ContextualProvider<Department, User> userProvider;

    @Override
    public boolean matches(@NonNull final String userAgent) {
        return matcher.matches(userAgent);
    }

    /**
     * The user is resolved against the given department, so the same registration may yield
     * different users in different departments.
     */
    public User getUser(@NonNull final Department department) {
        return userProvider.getOn(department);
    }
}
