/*
 * Contract for rendering a record as a text paragraph for a department, locale and server URL,
 * with optional extra model entries.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.Locale;
import java.util.Map;

public interface RecordParagraph {
    String build(Record record, Department currentDepartment, Locale locale, String portaroUrl, Map<String, Object> additionalModel);
}
