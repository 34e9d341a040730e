/*
 * Carries a payment form's data: provider, payer, cashier department, the items to pay and an
 * optional spec they can be derived from. The class annotations bind it to the payRequest form and
 * its submit path, and name beans that rework the submitted package and fill defaults after
 * required-field violations. The department field gets a single-choice editor fed by the
 * allowed-departments resolver. @With yields copies with one field changed, which the defaulter
 * relies on. PayActionRequest is a flat form of the same request that keeps only ids.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.conversation.FormSubmitPackageModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Form(id = "payRequest")
@FormSubmit(path = "/api/payments/pay")
@FormSubmitPackageModifier(bean = "payRequestFormSubmitPackageModifier")
@AfterRequiredValidationViolation(bean = "payRequestDefaulter")
@With
@FieldNameConstants
public record PayRequest(
        @NotNull String provider,
        @NotNull BasicUser payer,
        @FormPropertyLabel(value = "Uživatel je na více odděleních, vyberte to aktuální") @SingleAcceptableEditor(valuesSourceBean = "payRequestAllowedDepartmentsResolver") @NotNull Department cashierDepartment,
        @NotNull List<@Valid ContraDebtablePaymentItemRequest> amounts,
        @Nullable PaymentItemsSpecRequest itemsSpec
) {

    @Override
    public String toString() {
        // The text omits cashierDepartment and labels the provider as providerName.
        return "providerName:" + provider +
               ",payer:" + payer +
               ",amounts:" + amounts +
               ",itemsSpec:" + itemsSpec;
    }

    public record PayActionRequest(
            @NonNull String provider,
            @NonNull Integer payer,
            @NonNull Integer cashierDepartment,
            @NotNull PaymentActionItemsSpecRequest itemsSpec
    ) {
        /**
         * Converts domain objects to their ids, so a null payer or department throws
         * NullPointerException from getId.
         */
        public PayActionRequest(String provider, BasicUser payer, Department cashierDepartment, PaymentActionItemsSpecRequest itemsSpec) {
            this(provider, payer.getId(), cashierDepartment.getId(), itemsSpec);
        }
    }

}
