package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Bean named in {@link cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList}: the names of
 * the fields allowed for the given form object in the given context (e.g. department). Validators
 * take it as the factory of the names in a department.
 */
@FunctionalInterface
public interface FormFieldsNamesContextualFunction<FORM_OBJECT, CTX> extends ContextualFunction<FORM_OBJECT, CTX, List<String>>, FieldsWhiteListResolverAllValuesProviderFactory<FORM_OBJECT> {

    @Override
    @SuppressWarnings("unchecked")
    default ContextualProvider<Department, List<String>> resolveProvider(FORM_OBJECT formObject) {
        return department -> getOn(formObject, (CTX) department);
    }
}
