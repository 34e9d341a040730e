/*
 * Immutable form model for creating a department. Its annotations tell the form framework how to
 * render each field, which labels and validation to apply, and where to submit. The parent
 * department is chosen from values given by a named bean. The server URL editor gets fixed prefix
 * and suffix defaults, which the nested modifier replaces at runtime with values taken from the
 * current server's URL. The URL is also checked remotely.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.Description;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.editor2.text.UrlEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.property.RemoteValidator;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.Value;

@Value
@Form(
        id = "departmentCreation",
        title = "{departmentCreation.title}"
)
@FormSubmit(
        path = "/api/departments"
)
public class DomainedDepartmentCreationRequest {

    @FormPropertyLabel("{departmentCreation.parentDepartment}")
    @SingleAcceptableEditor(
            valuesSourceBean = "departmentCreationAllowedParentDepartmentsResolver"
    )
    @NotNull
    Department parentDepartment;

    @FormPropertyLabel("{departmentCreation.name}")
    @TextEditor(
            editorOptions = @EditorOptions(
                    placeholder = "{departmentCreation.name.placeholder}"
            )
    )
    @NotBlank
    @Size(min = 5, max = 40)
    String name;

    @FormPropertyLabel("{departmentCreation.serverUrl}")
    @UrlEditor(
            prefix = "https://",
            suffix = ".library-cloud.example",
            includePrefixAndSuffixToModel = true,
            editorOptions = @EditorOptions(
                    placeholder = "{departmentCreation.serverUrl.placeholder}"
            )
    )
    @ValueEditorModifier("departmentCreationServerUrlEditorModifier")
    @RemoteValidator(
            path = "/api/departments/validity/serverUrl"
    )
    @NotBlank
    @Size(min = 12, max = 50)
    @Pattern(regexp = "^https?://[a-z0-9-]+\\.(([a-z-]+\\.[a-z]+)|(localhost))$", message = "validation.WrongFormat")
    @Description("{departmentCreation.serverUrl.patternDescription}")
    String serverUrl;

    @NotNull
    Boolean exemplarable;

    /**
     * Being initialized, the field is left out of the constructor Lombok generates, and it has no
     * editor.
     */
    String sigla = null;

    /**
     * Derives the URL editor's prefix and suffix from the server URL the provider returns, so a
     * new department's address is built under the current server's host.
     */
    public static class DepartmentCreationServerUrlEditorModifier implements TextValueEditorModifier<DomainedDepartmentCreationRequest> {

        @NonNull
        private final Provider<@NonNull String> serverUrlProvider;

        @ConstructorProperties("serverUrlProvider")
        public DepartmentCreationServerUrlEditorModifier(@NonNull Provider<@NonNull String> serverUrlProvider) {
            this.serverUrlProvider = serverUrlProvider;
        }

        @Override
        public TextValueEditor modify(TextValueEditor editor, DomainedDepartmentCreationRequest formObject, Department ctx) {
            // The prefix is the protocol plus "://", and the suffix is "." plus the URL without
            // its scheme, wrapped around whatever the user types.
            String serverUrl = serverUrlProvider.get();
            return editor
                    .withPrefix(UrlUtils.getProtocol(serverUrl) + "://")
                    .withSuffix("." + UrlUtils.removeScheme(serverUrl));
        }
        
    }

}
