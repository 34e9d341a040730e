/*
 * Whitelist filter for form fields that compares each field's getFieldName value against the given
 * list of names.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.commons.object.filter.WhitelistObjectFilter;
import cz.sollania.portaro.form.editor2.FormField;

import java.util.List;

public class WhitelistFormFieldFilter extends WhitelistObjectFilter<FormField<?, ?>, String> {

  public WhitelistFormFieldFilter(List<String> whitelist) {
    super(whitelist, FormField::getFieldName);
  }
}
