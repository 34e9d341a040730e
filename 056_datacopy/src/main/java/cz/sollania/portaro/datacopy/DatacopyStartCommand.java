/*
 * Describes the request that starts a datacopy job as a form: annotations supply each field's
 * label, editor and validation, and the form submits to the job start endpoint. Lombok makes the
 * class immutable and adds with-methods that return modified copies. After a required-field
 * violation, validation refers to the bean datacopyStartRequestDefaulter.
 */
package cz.sollania.portaro.datacopy;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Collection;

import lombok.Value;
import lombok.With;

import org.springframework.lang.Nullable;

@Form(id = "datacopyStartRequest", title = "Datacopy")
@FormSubmit(path = "/api/jobs/datacopy/start")
@Value
@With
@AfterRequiredValidationViolation(bean = "datacopyStartRequestDefaulter")
public class DatacopyStartCommand {

    @FormPropertyLabel("Source DB url")
    @TextEditor
    @NotBlank
    @Size(min = 10, max = 100)
    String sourceDbUrl;

    @FormPropertyLabel("Source DB username")
    @TextEditor
    @NotBlank
    @Size(min = 1, max = 100)
    String sourceDbUsername;

    @FormPropertyLabel("Source DB password")
    @TextEditor
    @NotBlank
    @Size(min = 5, max = 100)
    String sourceDbPassword;

    @FormPropertyLabel("Target DB url")
    @TextEditor
    @NotBlank
    @Size(min = 10, max = 100)
    String targetDbUrl;

    @FormPropertyLabel("Target DB username")
    @TextEditor
    @NotBlank
    @Size(min = 1, max = 100)
    String targetDbUsername;

    @FormPropertyLabel("Target DB password")
    @TextEditor
    @NotBlank
    @Size(min = 5, max = 100)
    String targetDbPassword;

    /**
     * Either filter may be null as a whole, but each listed entry must be non-null and 1 to 100
     * characters long.
     */
    @FormPropertyLabel("Forbiden tables")
    @ListEditor
    @Nullable
    Collection<@TextEditor @NotNull @Size(min = 1, max = 100) String> forbiddenTableFilter;

    @FormPropertyLabel("Allowed tables")
    @ListEditor
    @Nullable
    Collection<@TextEditor @NotNull @Size(min = 1, max = 100) String> allowedTableFilter;

    @FormPropertyLabel("Start from (skips all previous)")
    @TextEditor
    @NullableNotBlank //optional
    @Size(min = 3, max = 100)
    String startFromTable;

}
