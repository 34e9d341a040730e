/*
 * Defines the form request for printing transactions over a date range and a set of cashier
 * departments, plus two helpers. TransactionsPrintAllowedParentDepartmentResolver gives the
 * department editor its root: the current department in hierarchical form.
 * TransactionsPrintRequestDefaulter is named by @AfterRequiredValidationViolation and replaces
 * each null field with a default. The record carries @With, so every default yields a new copy
 * instead of changing the request.
 */
package cz.sollania.portaro.view.web.rest.finance;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.HierarchicalDepartment;
import cz.sollania.portaro.department.HierarchicalDepartmentLoaderByDepartmentLoader;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootEditor;
import cz.sollania.portaro.form.editor2.date.DateEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.property.AcceptableValueResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Past;
import jakarta.validation.constraints.PastOrPresent;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldDefaults;

/**
 * fromDate must lie strictly in the past, while toDate may also be the present moment.
 * cashierDepartments must not be empty.
 */
@Form(id = "transactionsPrint", title = "{print.PrintSetting}")
@FormSubmit(path = "/api/transaction-prints")
@AfterRequiredValidationViolation(bean = "transactionsPrintRequestDefaulter")
@With
public record TransactionsPrintRequest(
        @FormPropertyLabel("{commons.DateFrom}")
        @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
        @Past
        @NotNull Instant fromDate,

        @FormPropertyLabel("{commons.DateTo}")
        @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
        @PastOrPresent
        @NotNull Instant toDate,

        @FormPropertyLabel("{commons.Departments}")
        @AcceptableRootEditor(valuesSourceBean = "transactionsPrintAllowedParentDepartmentResolver")
        @NotEmpty List<Department> cashierDepartments
) {

    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    @AllArgsConstructor
    public static class TransactionsPrintAllowedParentDepartmentResolver implements AcceptableValueResolver<TransactionsPrintRequest, HierarchicalDepartment> {
        @NonNull HierarchicalDepartmentLoaderByDepartmentLoader hierarchicalDepartmentLoaderByDepartmentLoader;

        @Override
        public HierarchicalDepartment resolveAcceptableValue(@NonNull TransactionsPrintRequest request, @NonNull Department ctx) {
            // The request is ignored; the acceptable root depends only on ctx.
            return hierarchicalDepartmentLoaderByDepartmentLoader.toHierarchical(ctx);
        }
    }

    @FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
    @AllArgsConstructor
    public static class TransactionsPrintRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<TransactionsPrintRequest> {

        @NonNull HierarchyLoader<Department> departmentAccessor;

        @Override
        public TransactionsPrintRequest modify(TransactionsPrintRequest request, Department ctx, UserAuthentication currentAuth) {
            if(request.fromDate() == null) {
                // Ninety ChronoUnit.DAYS on an Instant are exactly 7,776,000 seconds, so the
                // default start is that long before the current moment.
                request = request.withFromDate(Instant.now().minus(90, ChronoUnit.DAYS));
            }

            if(request.toDate() == null) {
                // Each end is defaulted separately, so a user-supplied fromDate is kept alongside
                // a toDate of now. The two Instant.now calls also run at slightly different
                // moments.
                request = request.withToDate(Instant.now());
            }

            // Only null triggers the default, so an empty list is kept as is. The default is the
            // SUBTREE of ctx, the same scope TransactionApiController uses for listing.
            if(request.cashierDepartments() == null) {
                request = request.withCashierDepartments(departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
            }

            return request;
        }
    }
}
