/*
 * Declares the change-bundle-box form as a record whose components are its fields, with the submit
 * path fixed by the annotation. The box editor takes its choices from a values-source bean, and
 * the nested resolver builds those choices from the live state of the chosen station, fetched
 * through the box-station manager client.
 */
package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.verbisbox.station.BoxStation;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Moves a bundle of a shipment into another, free box of its station.
 */
@Form(id = "changeBundleBox")
@FormSubmit(path = "/api/box-stations/bundles/box-change")
public record ChangeBundleBoxFormRequest(

        @NotNull
        BoxStation station,

        @NotNull
        UUID bundle,

        @SingleAcceptableEditor(valuesSourceBean = "changeBundleBoxFormBoxResolver")
        @NotNull
        UUID box
) {

    /**
     * The free boxes of the station.
     */
    @RequiredArgsConstructor
    public static class ChangeBundleBoxFormBoxResolver implements AcceptableValuesResolver<ChangeBundleBoxFormRequest, LabeledId<UUID>> {

        @NonNull private final ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient;

        @Override
        public List<LabeledId<UUID>> resolveAcceptableValues(ChangeBundleBoxFormRequest request, Department department) {
            // Without a chosen station there is no state to ask for, so the box field offers
            // nothing.
            if (request.station() == null) {
                return List.of();
            }
            // State is fetched on every call, so boxes freed or taken since the last render are
            // reflected; the moved bundle's current box holds it and is therefore not offered.
            return contextualVerbisboxerManagerApiClient.getStationState(department, request.station().getId()).boxes().stream()
                    .filter(box -> box.bundle() == null)
                    .map(box -> new LabeledId<>(box.id(), Texts.ofNative(box.label())))
                    .toList();
        }
    }
}
