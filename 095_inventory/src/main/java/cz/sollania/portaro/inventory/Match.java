/*
 * Carries the result for one exemplar in one inventory. It holds the exemplar and its record, the
 * state reached, and the bar code, signature, access number, location, loan category, thematic
 * group, status and custom value as this match records them.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record Match(@NonNull UUID id, @NonNull Inventory inventory, @Nullable Inventory previousInventory, @NonNull Record record, @NonNull ExemplarDescriptor exemplar,
                    @NonNull MatchState matchState, @Nullable @NullableNotBlank String barCode, @Nullable @NullableNotBlank String signature, @Nullable @NullableNotBlank String accessNumber,
                    @NonNull Location location, @NonNull LoanCategory loanCategory, @NonNull ThematicGroup thematicGroup, @NonNull ExemplarStatus exemplarStatus, @Nullable CustomValue customValue,
                    @NonNull Integer chunksDelta) implements IdentifiedRecord<UUID>{

    /**
     * rozhodnutí o stejnosti zápisů pouze na základě id!
     */
    @Override
    public boolean equals(final Object o) {
        // Two matches with the same id are equal even when their states or values differ, so
        // adding a newer copy to a set does not replace an older one that is already there.
        return this == o ||
                o instanceof Match that && this.id().equals(that.id());
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals.
        return id().hashCode();
    }

}
