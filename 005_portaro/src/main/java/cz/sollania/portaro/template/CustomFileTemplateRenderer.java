/*
 * Renders a template descriptor to text for one user, department and locale. It builds a fresh
 * model holding the caller's authentication, the department, the bean factory, and two record
 * printers bound to that department and locale, then hands it to the template engine. A missing
 * template and an access failure both end as an empty string rather than an exception; only the
 * access failure is logged.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.BeanFactory;

@Slf4j
@RequiredArgsConstructor
public class CustomFileTemplateRenderer implements StaticTemplateRenderer {

    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final BeanFactory applicationContext;
    @NonNull
    private final Translator<Department> translator;

    @Override
    @NonNull
    public String render(@NonNull TemplateDescriptor templateDescriptor, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        // The map is new on every call, so printers built for one department and locale are not
        // reused for another call.
        Map<String, Object> model = new HashMap<>();
        model.put("currentAuth", currentAuth);
        model.put("currentBuilding", ctx);
        // Templates get the whole bean factory under this key.
        model.put("applicationContext", applicationContext);
        model.put("recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, ctx, locale));
        model.put("recordPlainPrinter", new RecordDetailRawPrinter(translator, ctx, locale));
        try {
            return templateEngine.build(templateDescriptor, currentAuth, ctx, model, locale);
        } catch (TemplateNotFoundException e) {
            // Not logged, so callers see a missing template exactly as they would see one that
            // renders to nothing.
            return "";
        } catch (TemplateAccessException e) {
            log.error("Error while access to template {}", templateDescriptor, e);
            return "";
        }
    }

}
