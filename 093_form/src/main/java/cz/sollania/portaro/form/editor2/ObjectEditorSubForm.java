/*
 * Links a sub form to its parent form, which JSON output leaves out.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface ObjectEditorSubForm<PARENT_FORM, THIS> {

    @JsonIgnore
    PARENT_FORM getParentForm();

    THIS withParentForm(PARENT_FORM parentForm);

}
