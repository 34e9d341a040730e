/*
 * Builds, for a given form object, a provider of allowed field-name lists that varies by
 * department.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;

public interface FieldsWhiteListResolverAllValuesProviderFactory<FORM_OBJECT> {

    ContextualProvider<Department, List<String>> resolveProvider(FORM_OBJECT formObject);
}
