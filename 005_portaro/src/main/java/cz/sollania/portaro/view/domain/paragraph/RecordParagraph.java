/*
 * Contract for turning one record into a text paragraph, given the current user, department,
 * locale, server URL and optional extra template values.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

public interface RecordParagraph {

    String build(Record record, @NonNull UserAuthentication currentAuth, Department department, Locale locale, String serverUrl, Map<String, Object> additionalModel);

}
