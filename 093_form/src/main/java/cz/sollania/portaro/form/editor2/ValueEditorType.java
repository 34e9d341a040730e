/*
 * Editor type whose JSON form is its getType string.
 */
package cz.sollania.portaro.form.editor2;

import org.springframework.core.convert.converter.Converter;

public interface ValueEditorType {

    Converter<ValueEditorType, String> TO_JSON_CONVERTER = ValueEditorType::getType;

    String getType();

}
