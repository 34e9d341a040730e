/*
 * Renders a template for the current user, department and locale by building a model map of
 * helpers and handing it to the template engine. Both a missing template and an access failure
 * give an empty string, so callers never see those two exceptions. Only access failures are
 * logged.
 */
package cz.sollania.portaro.template;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;
import cz.sollania.portaro.search.UntypedSearcherFactory;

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

	@NonNull private final TemplateEngine templateEngine;

	@NonNull private final BeanFactory applicationContext;

	@NonNull private final UntypedSearcherFactory untypedSearcherFactory;

	@NonNull private final Translator<Department> translator;

	@NonNull
	@Override
	public String render(@NonNull TemplateDescriptor templateDescriptor, @NonNull UserAuthentication currentAuth,
			@NonNull Department currentDepartment, @NonNull Locale locale) {

		// The model is new on each call because the search helper and both printers are built for
		// this call's department and locale.
		Map<String, Object> model = new HashMap<>();
		model.put("currentAuth", currentAuth);
		// Templates get the department under the key currentBuilding, not currentDepartment.
		model.put("currentBuilding", currentDepartment);
		model.put("applicationContext", applicationContext);
		model.put("searchHelper", untypedSearcherFactory.create(currentDepartment, locale));
		model.put("recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, currentDepartment, locale));
		model.put("recordPlainPrinter", new RecordDetailRawPrinter(translator, currentDepartment, locale));

		try {
			return templateEngine.build(templateDescriptor, currentDepartment, model, locale);
		} catch (TemplateNotFoundException e) {
			return "";
		} catch (TemplateAccessException e) {
			log.error("Error while access to template " + templateDescriptor, e);
			return "";
		}
	}

}
