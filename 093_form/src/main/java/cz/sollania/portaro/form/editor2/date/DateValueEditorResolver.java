/*
 * Builds a DateValueEditor for a form field when a DateEditor annotation is found for it, with the
 * flag passed to AnnotationUtil deciding whether type-use annotations are searched;
 * resolveByTypeAnnotation sets that flag and resolve does not. The editor is named after the
 * field, then given validations derived from validation annotations, options from the DateEditor's
 * editorOptions, and a description, each step returning a new immutable copy that is reassigned.
 */
package cz.sollania.portaro.form.editor2.date;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.time.Instant;
import java.util.Optional;

public class DateValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @Override
    public Optional<DateValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<DateValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    private Optional<DateValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        // A missing annotation yields an empty result, so the lookup below runs only when the
        // annotation exists.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, DateEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }

        var editorAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, DateEditor.class, searchInTypeAnnotation);
        var optionsAnnotation = editorAnnotation.map(DateEditor::editorOptions);

        var editor = DateValueEditor.getEmptyEditor()
                .withEditorName(fieldName);

        editor = processDateValueEditorValidations(formObject, fieldName, editor, searchInTypeAnnotation);
        editor = ValueEditor.fillValueEditorWithOptions(editor, optionsAnnotation);
        editor = ValueEditorDescriptionResolver.processDescription(editor, formObject, fieldName, searchInTypeAnnotation);

        return Optional.of(editor);
    }

    private DateValueEditor processDateValueEditorValidations(
            Object formObject,
            String fieldName,
            DateValueEditor editor,
            boolean searchInTypeAnnotation
    ) {
        var required = ValidationsResolver.getRequired(formObject, fieldName, searchInTypeAnnotation);
        var async = ValidationsResolver.getAsync(formObject, fieldName, searchInTypeAnnotation);
        var past = ValidationsResolver.hasPast(formObject, fieldName, searchInTypeAnnotation);
        var pastOrPresent = ValidationsResolver.hasPastOrPresent(formObject, fieldName, searchInTypeAnnotation);
        var future = ValidationsResolver.hasFuture(formObject, fieldName, searchInTypeAnnotation);
        var futureOrPresent = ValidationsResolver.hasFutureOrPresent(formObject, fieldName, searchInTypeAnnotation);

        // Validations are set only when at least one relevant annotation is found; otherwise the
        // editor keeps null validations.
        if (required.isPresent() || async.isPresent() || past || pastOrPresent || future || futureOrPresent) {
            // Future and FutureOrPresent both set the third argument, and Past and PastOrPresent
            // both set the fourth; each is a StaticProvider of the instant at resolution, so the
            // bound stays fixed afterwards, unlike the recomputing providers of
            // withFutureValidation and withPastValidation.
            editor = editor.withValidations(new DateValueEditorValidations(
                    required.orElse(null),
                    async.orElse(null),
                    (!future) && (!futureOrPresent) ? null : StaticProvider.of(Instant.now()),
                    (!past) && (!pastOrPresent) ? null : StaticProvider.of(Instant.now())
            ));
        }

        return editor;
    }

}
