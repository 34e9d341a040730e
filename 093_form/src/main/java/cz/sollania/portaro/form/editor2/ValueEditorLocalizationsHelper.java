/*
 * Copies the ValueEditorLocalization annotations of a form field into an editor's localizations,
 * mapping each key to its message as curly-braces-format Text.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorLocalization;

import java.util.ArrayList;
import java.util.Arrays;

public class ValueEditorLocalizationsHelper {

    public static <EDITOR extends LocalizationsAwareValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>>
    EDITOR processLocalizations(EDITOR valueEditor, Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        var valueEditorLocalizations = new ArrayList<ValueEditorLocalization>();

        var localizationAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, ValueEditorLocalization.class, searchInTypeAnnotation);
        // The single annotation and its List container are looked up separately, because repeated
        // annotations are stored in the container while a lone one is not.
        var localizationsAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, ValueEditorLocalization.List.class, searchInTypeAnnotation);

        localizationAnnotation.map(Arrays::asList).ifPresent(valueEditorLocalizations::addAll);
        localizationsAnnotation.map(ValueEditorLocalization.List::value).map(Arrays::asList).ifPresent(valueEditorLocalizations::addAll);

        // Entries are applied in order, the lone annotation first and then the container's
        // entries; each call returns the editor used for the next.
        for (var valueEditorLocalization : valueEditorLocalizations) {
            valueEditor = valueEditor.addLocalization(valueEditorLocalization.key(), Texts.ofCurlyBracesFormat(valueEditorLocalization.message()));
        }
        return valueEditor;
    }

}
