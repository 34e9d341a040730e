/*
 * REST endpoints under /api/box-stations that list stations, show a station's boxes and shipments,
 * and create or rearrange shipments. Each endpoint first checks a permission through the security
 * manager in the current department. It then calls the manager client with that department as
 * context, so the manager URL and credentials come from that department's settings. Finally it
 * converts the raw answer into viewable records. Listing all stations checks BOX_STATIONS_SHOW.
 * Every other endpoint checks BOX_STATION_SHOW against a station, including the endpoints that
 * create or change shipments.
 */
package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.verbisbox.VerbisboxSecurityActions;
import cz.sollania.portaro.verbisbox.shipment.ChangeBundleBoxFormRequest;
import cz.sollania.portaro.verbisbox.shipment.ContextualToViewableShipmentInsightConverter;
import cz.sollania.portaro.verbisbox.shipment.ContextualToViewableShipmentInsightConverter.ViewableShipmentInsight;
import cz.sollania.portaro.verbisbox.shipment.ItemsMoveFormRequest;
import cz.sollania.portaro.verbisbox.state.ToViewableStationStateConverter;
import cz.sollania.portaro.verbisbox.state.ToViewableStationStateConverter.ViewableStationState;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ShipmentInsight;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Book-box stations (Verbisbox): their boxes as the locker manager knows them, and the shipments
 * of items for readers placed into the boxes.
 */
@RequestMapping("/api/box-stations")
@ResponseBody
@RequiredArgsConstructor
public class BoxStationApiController extends GenericApiController {

    /**
     * Source of the local station list. It holds only id, name and department; boxes and shipments
     * live in the manager.
     */
    @NonNull private final Codebook<BoxStation, UUID> boxStationCodebook;
    /**
     * Typed on Department, so each call takes the department whose settings choose the manager and
     * credentials.
     */
    @NonNull private final ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient;
    @NonNull private final ToViewableStationStateConverter toViewableStationStateConverter;
    @NonNull private final ContextualToViewableShipmentInsightConverter toViewableShipmentInsightConverter;
    @NonNull private final SecurityManager securityManager;
    /**
     * Localizes the user's text into the department's locale for the name sent with a new
     * shipment.
     */
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;
    /**
     * Used by createShipment only, to find the user's SMS phone.
     */
    @NonNull private final ContactManager contactManager;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;

    /**
     * Items (exemplars) for a user to be placed into a station's boxes.
     */
    public record ShipmentCreationRequest(@NotNull BasicUser user, @NotEmpty List<Exemplar> exemplars) {}

    @GetMapping
    public List<BoxStation> getAll(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATIONS_SHOW, currentAuth, ctx);
        // Returns every station in the codebook; the list is not narrowed to the current
        // department.
        return boxStationCodebook.getAll();
    }

    @GetMapping("{id}/state")
    public ViewableStationState getState(@PathVariable("id") BoxStation station, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATION_SHOW, currentAuth, ctx, station);
        // The raw state comes from the manager. Converting it loads the bundle users and the item
        // views.
        return toViewableStationStateConverter.convert(contextualVerbisboxerManagerApiClient.getStationState(ctx, station.getId()));
    }

    @GetMapping("{id}/shipments")
    public List<ViewableShipmentInsight> getShipments(@PathVariable("id") BoxStation station, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATION_SHOW, currentAuth, ctx, station);
        // Each shipment is converted on its own, in the department's context.
        return contextualVerbisboxerManagerApiClient.getShipments(ctx, station.getId()).stream()
                .map(shipment -> toViewableShipmentInsightConverter.getOn(shipment, ctx))
                .toList();
    }

    /**
     * Sends the shipment to the station; the user learns of it on his SMS phone, so he must have a
     * valid one.
     */
    @PostMapping("{id}/shipments")
    public ViewableShipmentInsight createShipment(@PathVariable("id") BoxStation station, @RequestBody @Valid ShipmentCreationRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Creating a shipment checks the same show action as reading one.
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATION_SHOW, currentAuth, ctx, station);
        // A user with no SMS phone reaches toE164 as an empty string instead of being stopped
        // here. The number sent to the manager is whatever that conversion returns.
        String phoneNumber = phoneNumberValidator.toE164(contactManager.getSmsPhone(request.user()).orElse(""));
        // Only ids of the user and the exemplars are sent, along with the localized user name and
        // the phone number.
        ShipmentInsight shipment = contextualVerbisboxerManagerApiClient.createShipment(
                ctx,
                station.getId(),
                request.user().getId(),
                localizer.localize(request.user().getText(), ctx),
                phoneNumber,
                request.exemplars().stream().map(Exemplar::getId).toList()
        );
        return toViewableShipmentInsightConverter.getOn(shipment, ctx);
    }

    @PostMapping("shipments/items-move")
    public ViewableShipmentInsight moveItems(@RequestBody @ValidFormObject ItemsMoveFormRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The station from the form is used for the permission check only. The manager call takes
        // the shipment, the item ids and the target bundle.
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATION_SHOW, currentAuth, ctx, request.station());
        // The manager answers with the whole shipment after the move, and that is converted for
        // the response.
        ShipmentInsight shipment = contextualVerbisboxerManagerApiClient.moveItems(ctx, request.shipment(), request.items(), request.bundle());
        return toViewableShipmentInsightConverter.getOn(shipment, ctx);
    }

    @PostMapping("bundles/box-change")
    public ViewableShipmentInsight changeBundleBox(@RequestBody @ValidFormObject ChangeBundleBoxFormRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(VerbisboxSecurityActions.BOX_STATION_SHOW, currentAuth, ctx, request.station());
        // Moves the bundle into the given box. The answer is again a shipment, converted the same
        // way.
        ShipmentInsight shipment = contextualVerbisboxerManagerApiClient.changeBundleBox(ctx, request.bundle(), request.box());
        return toViewableShipmentInsightConverter.getOn(shipment, ctx);
    }
}
