/*
 * Defines the create-holding form: a record and department pair bound from the body posted to
 * /api/record-holdings. Annotations tell the form framework which editor to render for each field
 * and how to validate it. The nested provider computes which departments the department editor
 * offers by delegating to a record-keyed resolver with the record already chosen in the form.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The form id and submit path tie this form to the POST handler of the holding controller, so the
 * path here must change together with that controller's mapping.
 */
@Form(id = "createRecordHolding", title = "{commons.SelectEllipsis}")
@FormSubmit(path = "/api/record-holdings")
public record RecordHoldingCreationRequest(
        @FormPropertyLabel("{commons.Record}")
        @SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(kind = "record", subkind = "document", type = "search-selection", datasource = "local-root"))
        @ValueEditorAlias(ValueEditorAliasType.RECORD_SEARCH)
        @NotNull
        Record record,
        @FormPropertyLabel("{commons.Department}")
        @SingleAcceptableEditor(valuesSourceBean = "assignableDepartmentsAuthenticatedContextualProvider", switchToInlineModeThreshold = 3, visibleIfSingleValue = true)
        @NotNull(groups = RequiredFieldsValidation.class)
        Department department
) {

    /**
     * Adapts the record-keyed resolver to the whole form object by taking the record out of the
     * request and forwarding context and user unchanged, so the offered departments depend on
     * which record is selected; a form without a record yet passes null to the delegate.
     */
    @AllArgsConstructor
    public static class AssignableDepartmentsAuthenticatedContextualProvider implements AuthenticatedAcceptableValuesResolver<RecordHoldingCreationRequest, Department> {

        @NonNull
        private final AuthenticatedAcceptableValuesResolver<Record, Department> assignableRecordDepartmentsAuthenticatedContextualProvider;

        @Override
        public List<Department> resolveAcceptableValues(RecordHoldingCreationRequest request, Department ctx, UserAuthentication currentAuth) {
            return assignableRecordDepartmentsAuthenticatedContextualProvider.resolveAcceptableValues(request.record(), ctx, currentAuth);
        }

    }

}
