/*
 * Contract for a block of form fields with a header text and a footer text.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.FormField;

import java.util.List;

public interface EditedPropertyGroup {

  List<FormField<?, ?>> getFields();

  Text getHeader();

  Text getFooter();


}
