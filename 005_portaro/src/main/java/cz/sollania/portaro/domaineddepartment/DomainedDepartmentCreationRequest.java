/*
 * Describes the domained-department creation form: its id, title and submit path, the editor and
 * validation rules of each field, and two nested helpers.
 * DepartmentCreationServerUrlEditorModifier replaces the server URL editor's prefix and suffix
 * with a protocol and parent domain computed for the context department.
 * DomainedDepartmentCreationRequestDefaulter fills in the parent department when exactly one
 * choice is acceptable. The request is immutable, so the defaulter returns a modified copy instead
 * of changing its input.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.annotation.Description;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.UrlEditor;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Form(id = "domainedDepartmentCreationRequest",
        title = "{departmentCreation.title}")
@FormSubmit(path = "/api/departments/domained")
@Value
@AfterRequiredValidationViolation(bean = "domainedDepartmentCreationRequestDefaulter")
public class DomainedDepartmentCreationRequest {

    /**
     * The converter reads this department's id, so a null parent must be rejected before
     * conversion.
     */
    @FormPropertyLabel("{departmentCreation.parentDepartment}")
    @SingleAcceptableEditor(valuesSourceBean = "domainedDepartmentCreationAllowedParentDepartmentsResolver")
    @NotNull
    @With
    Department parentDepartment;

    @FormPropertyLabel("{departmentCreation.name}")
    @TextEditor(editorOptions = @EditorOptions(placeholder = "{departmentCreation.name.placeholder}"))
    @NotBlank
    @Size(min = 5, max = 40)
    String name;

    @FormPropertyLabel("{departmentCreation.serverUrl}")
    @UrlEditor(
            prefix = "https://",
            suffix = ".library.example",
            includePrefixAndSuffixToModel = true,
            editorOptions = @EditorOptions(placeholder = "{departmentCreation.serverUrl.placeholder}"))
    @ValueEditorModifier("departmentCreationServerUrlEditorModifier")
    @RemoteValidator(path = "/api/departments/validity/serverUrl")
    @NotBlank
    @Size(min = 12, max = 50)
    @Pattern(regexp = "^https?://[a-z0-9-]+\\.(([a-z-]+\\.[a-z]+)|(localhost))$",
             message = "{validation.WrongFormat}")
    @Description("{departmentCreation.serverUrl.patternDescription}")
    String serverUrl;

    @NotNull
    Boolean exemplarable;
    
    // not part of the form, always null
    String sigla = null;

    /**
     * Modifies the server url value editor, so its prefix and suffix
     * reflect the protocol and the parent domain of the Portaro server url.
     *
     */
    public static class DepartmentCreationServerUrlEditorModifier implements TextValueEditorModifier<DomainedDepartmentCreationRequest> {

        /**
         * Its protocol always becomes the prefix, and its scheme-less form becomes the parent
         * domain when no custom domain is enabled.
         */
        @NonNull
        private final Provider<@NonNull String> serverUrlProvider;

        @NonNull
        private final ContextualProvider<Department, @NonNull Boolean> customParentDomainEnabled;

        @NonNull
        private final ContextualProvider<Department, @NonNull String> customParentDomainValue;

        public DepartmentCreationServerUrlEditorModifier(
                @NonNull Provider<@NonNull String> serverUrlProvider,
                @NonNull ContextualProvider<Department, @NonNull Boolean> customParentDomainEnabled,
                @NonNull ContextualProvider<Department, @NonNull String> customParentDomainValue) {

            this.serverUrlProvider = serverUrlProvider;
            this.customParentDomainEnabled = customParentDomainEnabled;
            this.customParentDomainValue = customParentDomainValue;
        }

        @Override
        public TextValueEditor modify(TextValueEditor editor,
                                      DomainedDepartmentCreationRequest formObject,
                                      Department ctx) {
            String serverUrl = serverUrlProvider.get();
            String protocol = UrlUtils.getProtocol(serverUrl);
            String parentDomain = customParentDomainEnabled.getOn(ctx) ?
                    customParentDomainValue.getOn(ctx) :
                    UrlUtils.removeScheme(serverUrl);

            return editor
                    .withPrefix(protocol + "://")
                    .withSuffix("." + parentDomain);
        }
    }

    /**
     * Defaults {@link DomainedDepartmentCreationRequest}: if there is
     * only one acceptable parent department, it is automatically preselected.
     */
    public static class DomainedDepartmentCreationRequestDefaulter
            implements TypedAuthenticatedContextualObjectModifier<DomainedDepartmentCreationRequest> {

        @NonNull
        private final AcceptableValuesResolver<DomainedDepartmentCreationRequest, Department> domainedDepartmentCreationAllowedParentDepartmentsResolver;

        public DomainedDepartmentCreationRequestDefaulter(
                @NonNull AcceptableValuesResolver<DomainedDepartmentCreationRequest, Department> domainedDepartmentCreationAllowedParentDepartmentsResolver) {

            this.domainedDepartmentCreationAllowedParentDepartmentsResolver = domainedDepartmentCreationAllowedParentDepartmentsResolver;
        }

        /**
         * Returns the input unchanged when a parent is already set, or when the resolver offers
         * zero or several departments.
         */
        @Override
        public DomainedDepartmentCreationRequest modify(DomainedDepartmentCreationRequest formObject,
                                                        Department ctx,
                                                        UserAuthentication currentAuth) {
            // if no parent department is preselected
            if(formObject.getParentDepartment() == null) {
                // load acceptable parent departments
                List<Department> acceptableParentDepartments = domainedDepartmentCreationAllowedParentDepartmentsResolver.resolveAcceptableValues(
                        formObject, ctx);
                // if there is only one acceptable parent department, then preselect it
                if(acceptableParentDepartments.size() == 1) {
                    // withParentDepartment returns a copy, so the local variable is reassigned and
                    // the original form object stays as it was.
                    formObject = formObject.withParentDepartment(
                            acceptableParentDepartments.getFirst());
                }
            }

            return formObject;
        }
    }
}
