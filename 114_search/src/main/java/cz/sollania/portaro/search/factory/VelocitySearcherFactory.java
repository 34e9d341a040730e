package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;

/**
 * Creates the searcher offered to velocity templates (as "searcher"), bound to the user and department of the render.
 */
@FunctionalInterface
public interface VelocitySearcherFactory {

    Object create(@NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale);
}
