/*
 * Turns the manager's report of a station into a view where each occupied box carries its bundle,
 * with the bundle's user loaded by id and its items converted to viewable items. Items of all
 * bundles are first gathered in box order and converted in one batch call. Then the boxes are
 * walked again in the same order, and each bundle takes from the batch result as many items as it
 * has raw items. The pairing holds only if the batch converter returns one viewable item per input
 * item, in input order. Free boxes keep a null bundle.
 */
package cz.sollania.portaro.verbisbox.state;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.verbisbox.shipment.BatchRichItemInsightToViewableConverter;
import cz.sollania.portaro.verbisbox.shipment.BatchRichItemInsightToViewableConverter.ViewableItem;
import cz.sollania.portaro.verbisbox.shipment.ToViewableUserConverter;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BoxState;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.BundleInsight;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ItemInsight;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.StationState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * A station's boxes with the user and the items (with their loans) of the bundle each box holds.
 */
@RequiredArgsConstructor
public class ToViewableStationStateConverter implements Converter<StationState, ToViewableStationStateConverter.ViewableStationState> {

    @NonNull private final BatchRichItemInsightToViewableConverter batchRichItemInsightToViewableConverter;
    @NonNull private final ToViewableUserConverter toViewableUserConverter;

    @Override
    public ViewableStationState convert(@NonNull StationState state) {
        // Same order as the loop below: boxes as reported, and within each bundle its items as
        // listed.
        List<ItemInsight> allItems = state.boxes().stream()
                .filter(box -> box.bundle() != null)
                .flatMap(box -> box.bundle().items().stream())
                .toList();
        // One batch conversion for the whole station rather than one call per bundle.
        Iterator<ViewableItem> viewableItems = batchRichItemInsightToViewableConverter.convert(allItems).iterator();
        List<ViewableBox> boxes = new ArrayList<>();
        for (BoxState box : state.boxes()) {
            ViewableBundle bundle = null;
            if (box.bundle() != null) {
                BundleInsight b = box.bundle();
                List<ViewableItem> items = new ArrayList<>();
                // Example: box A holds 2 items, box B is free and box C holds 1 item, so A takes
                // converted items 1–2 and C takes item 3. If the batch returned fewer items,
                // next() throws NoSuchElementException.
                b.items().forEach(_ -> items.add(viewableItems.next()));
                // The user is loaded once per bundle, so a user with several bundles is loaded
                // several times.
                bundle = new ViewableBundle(b.id(), b.shipmentId(), toViewableUserConverter.convert(b.userId()), items);
            }
            boxes.add(new ViewableBox(box.id(), box.label(), bundle));
        }
        return new ViewableStationState(state.stationId(), boxes);
    }

    public record ViewableStationState(@NonNull UUID stationId, @NonNull List<ViewableBox> boxes) {}

    /**
     * bundle is null while the box is free, as in the manager's BoxState.
     */
    public record ViewableBox(@NonNull UUID id, @NonNull String label, @Nullable ViewableBundle bundle) {}

    public record ViewableBundle(@NonNull UUID id, @NonNull UUID shipmentId, @NonNull BasicUser user, @NonNull List<ViewableItem> items) {}
}
