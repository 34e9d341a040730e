/*
 * Adds a filter that gives a request an anonymous sign-in when nothing has signed it in by the
 * time the filter runs. The filter stands in the chain at the place of Spring's
 * AnonymousAuthenticationFilter. It leaves an existing authentication, such as one restored from
 * the session, untouched. Otherwise it builds an anonymous-user authentication in the department
 * resolved from the request.
 */
package cz.sollania.portaro.auth.anonym;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.NoConcreteUser;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Anonymni prihlaseni: pozadavek bez prihlaseni (ani ze sezeni) dostane prihlaseni anonymniho
 * uzivatele v aktualnim oddeleni.
 */
@Configuration
@RequiredArgsConstructor
public class AnonymAuthConfig {

    /**
     * Resolves the department of each request. That department becomes the context of the
     * anonymous authentication.
     */
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;

    @Bean
    public Consumer<HttpSecurity> anonymAuthHttpSecurityConfigurer() {
        // in place of Spring's anonymous filter (switched off in SecurityConfig); the sign-in filters placed after it replace this authentication
        return http -> http.addFilterAt(anonymAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    /**
     * A new filter object is made on each call; the configurer above calls it once for each
     * HttpSecurity it configures.
     */
    private Filter anonymAuthenticationFilter() {
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
                // A null authentication is the only case handled; any existing authentication
                // passes through unchanged.
                if (SecurityContextHolder.getContext().getAuthentication() == null) {
                    // A new context is set instead of changing the current one, so a context
                    // object that other requests may share is left untouched.
                    SecurityContext context = SecurityContextHolder.createEmptyContext();
                    context.setAuthentication(new AnonymSuccessAuthentication(NoConcreteUser.anonymousUser(), currentDepartmentWebResolver.resolve(request)));
                    SecurityContextHolder.setContext(context);
                }
                // The chain always continues, whether or not an anonymous authentication was
                // added.
                filterChain.doFilter(request, response);
            }
        };
    }

}
