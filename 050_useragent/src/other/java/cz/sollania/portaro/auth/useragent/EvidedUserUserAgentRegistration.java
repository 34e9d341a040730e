/*
 * Pairs a User-Agent matcher with a provider of users per department, so one object both decides
 * whether a request's User-Agent belongs to it and supplies the user such requests act as.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.bot.UserAgentMatcher;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Evidovaný uživatel v návaznosti na jeho user-agent.
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class EvidedUserUserAgentRegistration implements UserAgentMatcher {
    @NonNull
    UserAgentMatcher matcher;

    @NonNull
    ContextualProvider<Department, User> userProvider;

    @Override
    public boolean matches(@NonNull String userAgent) {
        return matcher.matches(userAgent);
    }

    /**
     * The provider resolves the user within the given department, so one User-Agent can map to
     * different users in different departments.
     */
    public User getUser(@NonNull Department department) {
        return userProvider.getOn(department);
    }
}
