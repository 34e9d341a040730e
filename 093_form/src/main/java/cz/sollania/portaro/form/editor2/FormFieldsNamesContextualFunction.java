package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.contextual.ContextualFunction;

import java.util.List;

/**
 * Bean named in {@link cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList}: the names of
 * the fields allowed for the given form object in the given context (e.g. department).
 */
@FunctionalInterface
public interface FormFieldsNamesContextualFunction<FORM_OBJECT, CTX> extends ContextualFunction<FORM_OBJECT, CTX, List<String>> {
}
