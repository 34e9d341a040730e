/*
 * Contract for turning a template descriptor into non-null text for a given user authentication,
 * department and locale.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;

public interface StaticTemplateRenderer {

    @NonNull
    String render(@NonNull TemplateDescriptor templateDescriptor, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale);

}
