/*
 * Builds the view of one shipment in a department context. It fetches the station's current state
 * to map box ids to labels, converts each bundle with that map, turns each bundle's items into
 * view items with loans through the batch converter, and resolves the user from the shipment's
 * user id. One shipment costs one station query and one loan search per non-empty bundle.
 */
package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.verbisbox.shipment.BatchRichItemInsightToViewableConverter.ViewableItem;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BoxState;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BundleInsight;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ShipmentInsight;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A shipment with its user, its bundles named by the labels of the station's boxes they lie in, and
 * their items with loans.
 */
@RequiredArgsConstructor
public class ContextualToViewableShipmentInsightConverter implements ContextualFunction<ShipmentInsight, Department, ContextualToViewableShipmentInsightConverter.ViewableShipmentInsight> {

    @NonNull private final BatchRichItemInsightToViewableConverter batchRichItemInsightToViewableConverter;
    @NonNull private final ToViewableUserConverter toViewableUserConverter;
    @NonNull private final ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient;

    @Override
    public ViewableShipmentInsight getOn(@NonNull ShipmentInsight shipment, Department ctx) {
        // Collectors.toMap throws on a duplicate box id, so the station state must list each box
        // only once.
        Map<UUID, String> boxLabels = contextualVerbisboxerManagerApiClient.getStationState(ctx, shipment.stationId()).boxes().stream()
                .collect(Collectors.toMap(BoxState::id, BoxState::label));
        List<ViewableShipmentBundle> bundles = shipment.bundles().stream()
                .map(bundle -> toViewable(bundle, boxLabels))
                .toList();
        return new ViewableShipmentInsight(shipment.id(), shipment.stationId(), toViewableUserConverter.convert(shipment.userId()), shipment.phoneNumber(), bundles);
    }

    private ViewableShipmentBundle toViewable(BundleInsight bundle, Map<UUID, String> boxLabels) {
        // A bundle in no box gets a null label, and a box id absent from the station state also
        // yields null.
        return new ViewableShipmentBundle(
                bundle.id(),
                bundle.boxId(),
                bundle.boxId() == null ? null : boxLabels.get(bundle.boxId()),
                batchRichItemInsightToViewableConverter.convert(bundle.items())
        );
    }

    public record ViewableShipmentInsight(@NonNull UUID id, @NonNull UUID stationId, @NonNull BasicUser user, @NonNull String phoneNumber, @NonNull List<ViewableShipmentBundle> bundles) {}

    /**
     * When the bundle lies in no box, boxId and boxLabel are both null, but a present boxId can
     * still come with a null label.
     */
    public record ViewableShipmentBundle(@NonNull UUID id, @Nullable UUID boxId, @Nullable String boxLabel, @NonNull List<ViewableItem> items) {}
}
