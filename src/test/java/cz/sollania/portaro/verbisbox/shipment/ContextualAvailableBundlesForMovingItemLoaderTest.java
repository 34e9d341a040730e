/*
 * Tests ContextualAvailableBundlesForMovingItemLoader and the enabled-props provider of
 * ItemsMoveFormRequest against a mocked manager client. The client's shipment has bundle x holding
 * items 1 and 2 and bundle y holding item 3. The loader is expected to fetch that shipment and
 * return, as LabeledIds, the bundles free of every moved item id. The provider builds on the same
 * loader.
 */
package cz.sollania.portaro.verbisbox.shipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BundleInsight;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ItemInsight;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ShipmentInsight;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Items of a shipment move only into its bundles that hold none of them; the form offers the target
 * bundle only while there is one.
 */
class ContextualAvailableBundlesForMovingItemLoaderTest {

    /**
     * All bundles share shipmentId; the random ids only have to be distinct.
     */
    private final UUID shipmentId = UUID.randomUUID();
    private final ItemInsight i1 = new ItemInsight(UUID.randomUUID(), 1);
    private final ItemInsight i2 = new ItemInsight(UUID.randomUUID(), 2);
    private final ItemInsight i3 = new ItemInsight(UUID.randomUUID(), 3);
    private final BundleInsight x = bundle(i1, i2);
    private final BundleInsight y = bundle(i3);
    private final Department ctx = mock(Department.class);

    @SuppressWarnings("unchecked")
    private final ContextualVerbisboxerManagerApiClient<Department> client = mock(ContextualVerbisboxerManagerApiClient.class);
    private final ContextualAvailableBundlesForMovingItemLoader loader = new ContextualAvailableBundlesForMovingItemLoader(client);

    private BundleInsight bundle(ItemInsight... items) {
        // The 7 and the random UUID are passed the same way for every bundle; only the items
        // differ.
        return new BundleInsight(UUID.randomUUID(), shipmentId, 7, UUID.randomUUID(), List.of(items));
    }

    @Test
    void offersBundlesHoldingNoneOfTheMovedItems() {
        when(client.getShipment(ctx, shipmentId)).thenReturn(new ShipmentInsight(shipmentId, UUID.randomUUID(), 7, "+420604123456", List.of(x, y)));

        // Moving item 1 rules out x, which holds it, leaving y; moving item 3 leaves x.
        assertEquals(List.of(y.id()), loader.getAll(shipmentId, List.of(i1.id()), ctx).stream().map(LabeledId::getId).toList());
        assertEquals(List.of(x.id()), loader.getAll(shipmentId, List.of(i3.id()), ctx).stream().map(LabeledId::getId).toList());
        // Moving items 2 and 3 rules out both x (holds 2) and y (holds 3), so nothing is offered.
        assertEquals(List.of(), loader.getAll(shipmentId, List.of(i2.id(), i3.id()), ctx));
    }

    @Test
    void targetBundleIsEnabledOnlyWhereOneIsAvailable() {
        when(client.getShipment(ctx, shipmentId)).thenReturn(new ShipmentInsight(shipmentId, UUID.randomUUID(), 7, "+420604123456", List.of(x, y)));
        ItemsMoveFormRequest.ItemsMoveFormRequestEnabledPropsProvider provider = new ItemsMoveFormRequest.ItemsMoveFormRequestEnabledPropsProvider(loader);

        // Item 1 leaves y available, so "bundle" is enabled; with items 1 and 3 no bundle
        // qualifies and no prop is enabled.
        assertEquals(List.of("bundle"), provider.getOn(new ItemsMoveFormRequest(null, shipmentId, List.of(i1.id()), null), ctx));
        assertEquals(List.of(), provider.getOn(new ItemsMoveFormRequest(null, shipmentId, List.of(i1.id(), i3.id()), null), ctx));
    }
}
