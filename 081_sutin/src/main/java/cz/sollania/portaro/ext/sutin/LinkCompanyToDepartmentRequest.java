/*
 * Form-bound request for linking a company record to a department. The form is submitted to the
 * link-company path under the sutin API. The company is picked by a record search limited to
 * documents of the department fond type, and the department is chosen from the values of the
 * departmentLoader bean. Both fields are declared not null.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotNull;

@Form(id = "linkCompanyToDepartment")
@FormSubmit(path = "/api/sutin/link-company")
public record LinkCompanyToDepartmentRequest(
        @FormPropertyLabel("{commons.Record}")
        @SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(
                kind = "record",
                subkind = "document",
                type = "search-selection",
                fondType = "department"
        ))
        @ValueEditorAlias(ValueEditorAliasType.RECORD_SEARCH)
        @NotNull
        Record company,

        @FormPropertyLabel("{commons.Department}")
        @NotNull
        @SingleAcceptableEditor(valuesSourceBean = "departmentLoader")
        Department department
)
{
    /**
     * Copies both fields unchanged into the command the linker consumes, adding no checks of its
     * own.
     */
    public LinkCompanyToDepartmentCommand toCommand() {
        return new LinkCompanyToDepartmentCommand(company(), department());
    }
}
