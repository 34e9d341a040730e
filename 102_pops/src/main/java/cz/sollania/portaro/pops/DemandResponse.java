/*
 * Serialisable view of a demand sent by the API: the record is already converted to a viewable
 * form, the deadline is precomputed, and the estimated prices are left out.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.ViewableRecord;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record DemandResponse(
        @NonNull String id,
        @NonNull Text text,
        @NonNull ViewableRecord document,
        @Nullable Volume volume,
        @NonNull Integer desiredQuantity,
        boolean electronicForm,
        @NonNull Instant getSupplyDeadline,
        @NonNull List<Offer> offers
) implements LabeledIdentifiedRecord<String> {
}
