/*
 * Form object holding the chosen template id and the previous values. Its annotations give the
 * form id, its title, and a GET export path containing formObject.templateId, submitted as a page.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;

import java.util.Map;
import java.util.UUID;

import lombok.With;

@Form(id = "templateParametersRequest", title = "Parametry vybrané sestavy")
@FormSubmit(path = "/api/report-server/reports/#{formObject.templateId}/export", method = ActionRequestMethod.GET, asPage = true)
@With
public record TemplateParametersRequest(UUID templateId, Map<String, Object> props) { }
