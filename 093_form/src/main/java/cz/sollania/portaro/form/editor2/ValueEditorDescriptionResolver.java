/*
 * Puts the text of a field's Description annotation into an editor's localizations under the
 * description code.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.form.editor2.annotation.Description;

public final class ValueEditorDescriptionResolver {

    public static <EDITOR extends LocalizationsAwareValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>>
    EDITOR processDescription(EDITOR valueEditor, Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        var descriptionAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, Description.class, searchInTypeAnnotation);
        // The text passes through StringUtil.notEmptyString; if that gives null the optional turns
        // empty and the editor comes back unchanged, otherwise the text is wrapped in curly-braces
        // format.
        var descriptionText = descriptionAnnotation
                .map(description -> StringUtil.notEmptyString(description.value()))
                .map(Texts::ofCurlyBracesFormat);

        if (descriptionText.isEmpty()) {
            return valueEditor;
        }

        // The instance addLocalization is used, so the editor type decides how the entry is
        // stored.
        return valueEditor.addLocalization(LocalizationsAwareValueEditor.CommonLocalizationCodes.DESCRIPTION, descriptionText.get());
    }

}
