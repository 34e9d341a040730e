/*
 * Carries the company record and department that the linker joins, both declared not null.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.department.Department;

import jakarta.validation.constraints.NotNull;

public record LinkCompanyToDepartmentCommand(

        @NotNull
        cz.sollania.portaro.record.Record company,

        @NotNull
        Department department
)
{ }
