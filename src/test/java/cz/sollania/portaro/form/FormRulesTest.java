/*
 * Checks the annotation-driven form machinery on one sample request class. The form factory picks
 * fields that carry an editor annotation. The text editor resolver turns NotBlank and Size into
 * required and maxlength. The remote-validation resolver reads RemoteValidator into request
 * parameters. The submit-target resolver evaluates a path template against the form object. A last
 * test covers confirmable requests, which pass required validation until explicitly refused and
 * can be switched to confirmed by a modifier.
 */
package cz.sollania.portaro.form;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.ObjectUrlIdResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolver;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorResolver;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.form.AnnotationFormByFormObjectFactory;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.formobject.ConfirmationRequestFormObjectModifier;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.property.RemoteValidationStaticParam;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.AnnotationFormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.submit.FormSubmitTarget;
import cz.sollania.portaro.form.validation.RemoteValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidationGroupAdhocValidator;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FormRulesTest {

    /**
     * A fixed department passed wherever the resolvers take a context; none of the expectations
     * depend on its values.
     */
    private static final Department DEPARTMENT = new Department(1, "Main");

    /**
     * The form id "person" and the submit path template are read from these annotations. Lombok
     * adds getters for every field, so property reads by the resolvers have accessors to use.
     */
    @cz.sollania.portaro.form.form.Form(id = "person")
    @FormSubmit(path = "/api/persons/#{formObject.id}#{formObject.note == null ? '' : '/noted'}")
    @lombok.Getter
    static class PersonRequest {
        /**
         * The id 7 is what the submit path inserts in place of #{formObject.id}.
         */
        Integer id = 7;
        /**
         * Left null, so the conditional in the submit path adds nothing until a test sets it.
         */
        String note;
        /**
         * The only field carrying both an editor and the constraints turned into text validations:
         * required from NotBlank, maxlength 20 from Size.
         */
        @TextEditor @NotBlank @Size(max = 20) String name;
        /**
         * No editor annotation, so it must stay out of the form and get no text editor.
         */
        String internal;
        @BooleanEditor Boolean active;
        /**
         * The editor and constraints sit on the list's element type, not on the field, which
         * separates field-level from type-annotation lookup; the remote validator names a path and
         * one static parameter.
         */
        @RemoteValidator(path = "/api/check", staticParams = @RemoteValidationStaticParam(name = "kind", value = "x"))
        List<@TextEditor @NotBlank @Size(max = 5) String> codes;
        /**
         * A remote validator switched off, which must yield no async validation.
         */
        @RemoteValidator(enabled = false) String unchecked;
    }

    @Test
    void formTakesOnlyFieldsWithEditorInDeclarationOrder() {
        // The property lambda returns a property for any field name, so which fields end up in the
        // form is decided by the factory's own scan of editor annotations, not by this lambda.
        var factory = new AnnotationFormByFormObjectFactory(
                new FieldsWhiteListResolver(new StaticListableBeanFactory()),
                (formObject, fieldName, department) -> Optional.of(EditedProperty.withGeneratedId(fieldName, Texts.ofNative(fieldName), TextValueEditor.getEmptyEditor())),
                new StaticListableBeanFactory());
        PersonRequest request = new PersonRequest();

        // The form is created first and then filled with fields by a second call on the same
        // request and department.
        Form form = factory.addFieldsByFormObject(factory.createFormByFormObject(request, DEPARTMENT), request, DEPARTMENT);

        assertEquals("person", form.getId());
        // the list carries editors only on its items, so it is no form field itself
        assertEquals(List.of("name", "active"), form.getFields().stream().map(FormField::getFieldName).toList());
    }

    @Test
    void textEditorGetsValidationsFromFieldOrFromListItemAnnotations() {
        // An empty bean factory is given, so the resolved editors depend on the annotations alone.
        var resolver = new TextValueEditorResolver(new StaticListableBeanFactory());
        PersonRequest request = new PersonRequest();

        // The editor name defaults to the field name, as the next assertion shows.
        TextValueEditor nameEditor = resolver.resolve(request, "name", DEPARTMENT).orElseThrow();
        TextValueEditorValidations nameValidations = nameEditor.getValidations().orElseThrow();
        assertEquals(Optional.of("name"), nameEditor.getEditorName());
        assertEquals(Optional.of(true), nameValidations.getRequired());
        assertEquals(Optional.of(20), nameValidations.getMaxlength());

        // field-level lookup does not see item annotations, type-annotation lookup sees only them
        assertTrue(resolver.resolve(request, "codes", DEPARTMENT).isEmpty());
        // Looking through the list's type annotations finds the item editor with maxlength 5 taken
        // from the element's Size.
        TextValueEditor itemEditor = resolver.resolveByTypeAnnotation(request, "codes", DEPARTMENT).orElseThrow();
        assertEquals(Optional.of(5), itemEditor.getValidations().orElseThrow().getMaxlength());
        assertTrue(resolver.resolveByTypeAnnotation(request, "name", DEPARTMENT).isEmpty());
        // A field without an editor yields an empty Optional rather than a default editor.
        assertTrue(resolver.resolve(request, "internal", DEPARTMENT).isEmpty());
    }

    @Test
    void remoteValidationCarriesPathAndStaticParams() {
        // The validation for "codes" comes from the field's RemoteValidator annotation.
        ValueEditorAsyncValidation fromAnnotation = ValidationsResolver.getAsync(new PersonRequest(), "codes", false).orElseThrow();
        assertNull(fromAnnotation.getSendWholeForm());
        // The path travels under the key "validationPathUrl" in the same map as the static
        // parameter "kind"="x".
        assertEquals(Map.of("validationPathUrl", "/api/check", "kind", "x"), fromAnnotation.getAdditionalParameters());
        assertTrue(ValidationsResolver.getAsync(new PersonRequest(), "unchecked", false).isEmpty());
        // A field with RemoteValidator disabled and a field with none at all both produce no async
        // validation.
        assertTrue(ValidationsResolver.getAsync(new PersonRequest(), "name", false).isEmpty());

        // The builder gives the same map shape as the annotation: the path under
        // "validationPathUrl" plus each added static parameter, here the integer 12.
        ValueEditorAsyncValidation programmatic = RemoteValidation.getEmptyValidation("/api/users/validation/username")
                .addStaticParam("id", 12)
                .toValueEditorAsyncValidation();
        assertEquals(Map.of("validationPathUrl", "/api/users/validation/username", "id", 12), programmatic.getAdditionalParameters());
    }

    @Test
    void submitPathIsEvaluatedAgainstFormObject() {
        var resolver = new AnnotationFormSubmitTargetByFormObjectResolver(object -> String.valueOf(object));
        PersonRequest request = new PersonRequest();

        // With id 7 and note null the template evaluates to "/api/persons/7", and the target is
        // not marked as a page submit.
        FormSubmitTarget target = resolver.resolve(request);
        assertEquals("/api/persons/7", target.getPath());
        assertFalse(target.isAsPage());

        // Setting a note switches the conditional so the same template yields
        // "/api/persons/7/noted".
        request.note = "n";
        assertEquals("/api/persons/7/noted", resolver.resolve(request).getPath());
    }

    /**
     * A minimal confirmable request: withConfirmed returns a new record instead of changing this
     * one.
     */
    record DeleteRequest(Boolean confirmed) implements ConfirmableRequest<DeleteRequest> {
        @Override
        public DeleteRequest withConfirmed(Boolean confirmedValue) {
            return new DeleteRequest(confirmedValue);
        }
    }

    @Test
    void confirmableRequestFailsRequiredValidationOnlyWhenExplicitlyNotConfirmed() {
        // The ad-hoc validator wraps a standard Bean Validation validator.
        var validator = new RequiredFieldsValidationGroupAdhocValidator(Validation.buildDefaultValidatorFactory().getValidator());

        // An explicit false fails validation with ConstraintViolationException, while null passes
        // and the same instance is returned.
        assertThrows(ConstraintViolationException.class, () -> validator.validate(new DeleteRequest(false), DEPARTMENT));
        DeleteRequest unanswered = new DeleteRequest(null);
        assertSame(unanswered, validator.validate(unanswered, DEPARTMENT));

        // The modifier returns a confirmed copy, equal to DeleteRequest(true), which then passes;
        // an object that is not a ConfirmableRequest comes back as the same instance.
        Object confirmed = new ConfirmationRequestFormObjectModifier().modify(new DeleteRequest(false), DEPARTMENT);
        assertEquals(new DeleteRequest(true), validator.validate(confirmed, DEPARTMENT));
        Object other = new PersonRequest();
        assertSame(other, new ConfirmationRequestFormObjectModifier().modify(other, DEPARTMENT));
    }
}
