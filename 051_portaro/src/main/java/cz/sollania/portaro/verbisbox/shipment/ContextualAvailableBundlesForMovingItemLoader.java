/*
 * Fetches the shipment through the box-station manager client and turns each bundle that holds
 * none of the given items into an id and label pair for a choice field.
 */
package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BundleInsight;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The bundles of a shipment into which its items can be moved: those holding none of them.
 */
@RequiredArgsConstructor
public class ContextualAvailableBundlesForMovingItemLoader {

    @NonNull private final ContextualVerbisboxerManagerApiClient<Department> contextualVerbisboxerManagerApiClient;

    public List<LabeledId<UUID>> getAll(@NonNull UUID shipmentId, @NonNull List<UUID> itemIds, @NonNull Department ctx) {
        List<BundleInsight> bundles = contextualVerbisboxerManagerApiClient.getShipment(ctx, shipmentId).bundles();
        // Labels give the bundle's 1-based position in the shipment and its item count; for
        // example, the second bundle holding 3 items reads "2. (3)", and an empty item list
        // filters out no bundle.
        return bundles.stream()
                .filter(bundle -> bundle.items().stream().noneMatch(item -> itemIds.contains(item.id())))
                .map(bundle -> new LabeledId<>(bundle.id(), Texts.ofNative("%s. (%s)".formatted(bundles.indexOf(bundle) + 1, bundle.items().size()))))
                .toList();
    }
}
