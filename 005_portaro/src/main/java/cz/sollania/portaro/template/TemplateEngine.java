/*
 * Defines how text is built from a template and a model map for the current user and department. A
 * template can be built by descriptor in the department's default language, by descriptor in an
 * explicit locale, or from template text given directly. The declared exceptions separate failures
 * to load, to parse and of methods called from the template.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Sestavuje text ze šablony a modelu.
 */
public interface TemplateEngine {

    /**
     * Sestaví šablonu ve výchozím jazyce oddělení.
     */
    String build(@NonNull TemplateDescriptor template, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Map<String, Object> model)
            throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException;

    /**
     * The given locale replaces the department's default language.
     */
    String build(@NonNull TemplateDescriptor template, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Map<String, Object> model, @NonNull Locale locale)
            throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException;

    /**
     * Sestaví šablonu zadanou přímo textem.
     */
    String buildStringTemplate(@NonNull String stringTemplate, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Map<String, Object> model, @NonNull Locale locale)
            throws TemplateParseException, TemplateMethodInvocationException;
}
