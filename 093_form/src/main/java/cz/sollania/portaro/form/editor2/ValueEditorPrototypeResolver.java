/*
 * Builds a field's prototype from the form object, for FormObjectPrototypeFactory.
 */
package cz.sollania.portaro.form.editor2;

public interface ValueEditorPrototypeResolver<FORM_OBJECT, PROTOTYPE> {

    PROTOTYPE resolvePrototype(FORM_OBJECT form);

}
