/*
 * Declares the items-move form as a record of its fields, plus three nested helpers. The defaulter
 * turns missing items into an empty list. The bundle resolver offers the shipment's bundles
 * holding none of the chosen items, and the whitelist provider enables the bundle field only when
 * such a bundle exists. Both the resolver and the provider ask the same loader, so they apply one
 * rule.
 */
package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.verbisbox.station.BoxStation;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

/**
 * Moves items of a shipment into another bundle (box) of the same shipment.
 */
@Form(id = "itemsMove")
@FormSubmit(path = "/api/box-stations/shipments/items-move")
@FieldsWhiteList(bean = "itemsMoveFormRequestEnabledPropsProvider", resolveOnlyExplicitlyInvolved = true)
@AfterRequiredValidationViolation(bean = "itemsMoveFormRequestDefaulter")
@With
public record ItemsMoveFormRequest(

        @NotNull
        BoxStation station,

        @NotNull
        UUID shipment,

        @NotEmpty
        List<UUID> items,

        @FieldsWhiteList.Involve
        @SingleAcceptableEditor(valuesSourceBean = "itemsMoveFormRequestBundleResolver")
        @NotNull
        UUID bundle
) {

    /**
     * The whitelist entry that enables the target field, which must stay equal to the bundle
     * component's name.
     */
    public static final String BUNDLE = "bundle";

    /**
     * A request without items moves none.
     */
    public static class ItemsMoveFormRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<ItemsMoveFormRequest> {

        @Override
        public ItemsMoveFormRequest modify(ItemsMoveFormRequest request, Department ctx, UserAuthentication currentAuth) {
            // Only items is defaulted; the method generated by Lombok's @With returns a copy with
            // the other fields unchanged.
            return request.items() == null ? request.withItems(List.of()) : request;
        }
    }

    @RequiredArgsConstructor
    public static class ItemsMoveFormRequestBundleResolver implements AcceptableValuesResolver<ItemsMoveFormRequest, LabeledId<UUID>> {

        @NonNull private final ContextualAvailableBundlesForMovingItemLoader contextualAvailableBundlesForItemLoader;

        @Override
        public List<LabeledId<UUID>> resolveAcceptableValues(ItemsMoveFormRequest request, Department department) {
            // Without a shipment there are no bundles to look up, so no target is offered.
            if (request.shipment() == null) {
                return List.of();
            }
            // Null items count as none chosen, so every bundle of the shipment is offered.
            return contextualAvailableBundlesForItemLoader.getAll(request.shipment(), request.items() == null ? List.of() : request.items(), department);
        }
    }

    /**
     * The target bundle can be chosen only where the shipment has a bundle to move into.
     */
    @RequiredArgsConstructor
    public static class ItemsMoveFormRequestEnabledPropsProvider implements FormFieldsNamesContextualFunction<ItemsMoveFormRequest, Department> {

        @NonNull private final ContextualAvailableBundlesForMovingItemLoader contextualAvailableBundlesForItemLoader;

        @Override
        public List<String> getOn(ItemsMoveFormRequest request, Department ctx) {
            if (request.shipment() == null) {
                return List.of();
            }
            // The full candidate list is built just to test whether it is empty, and with null
            // items any bundle at all enables the field.
            boolean anyBundle = !contextualAvailableBundlesForItemLoader.getAll(request.shipment(), request.items() == null ? List.of() : request.items(), ctx).isEmpty();
            // Returning no names leaves the bundle field disabled.
            return anyBundle ? List.of(BUNDLE) : List.of();
        }
    }
}
