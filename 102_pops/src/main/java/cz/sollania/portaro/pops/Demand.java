/*
 * Domain model of one item a tender asks for: the record and optional volume, quantity, estimated
 * price range and supply terms, with offers attached after construction. Supply terms are resolved
 * against the owning tender, whose getter is suppressed so callers see only its id.
 */
package cz.sollania.portaro.pops;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.record.Record;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@Getter
public class Demand extends LabeledId<String> {

    @Getter(AccessLevel.NONE)
    private final Tender tender;
    private final Record document;
    @Nullable
    private final Volume volume;
    private final int desiredQuantity;
    @JsonIgnore
    private final Price minEstimatedPrice;
    @JsonIgnore
    private final Price maxEstimatedPrice;
    @Nullable
    private final Integer daysToSupply;
    private final boolean electronicForm;
    /**
     * Not final because the converter passes null here, so offers stay null until setOffers is
     * called.
     */
    private List<Offer> offers;

    public Demand(
            String id,
            Tender tender,
            Record document,
            @Nullable Volume volume,
            int desiredQuantity,
            Price minEstimatedPrice,
            Price maxEstimatedPrice,
            @Nullable Integer daysToSupply,
            boolean electronicForm,
            List<Offer> offers
           ) {
        // The label is the id prefixed with a hash, so id 17 is shown as #17.
        super(id, Texts.ofNative("#" + id));
        this.tender = tender;
        this.document = document;
        this.volume = volume;
        this.desiredQuantity = desiredQuantity;
        this.minEstimatedPrice = minEstimatedPrice;
        this.maxEstimatedPrice = maxEstimatedPrice;
        this.daysToSupply = daysToSupply;
        this.electronicForm = electronicForm;
        this.offers = offers;
    }

    @Override
    public String toString() {
        return String.format("Demand %s on %s (tender %s)", getId(), document, tender.getId());
    }

    public int getTenderId() {
        return tender.getId();
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    @NonNull
    public Integer getDaysToSupply() {
        // The per-demand value wins; when it is null the tender's default is used instead.
        return ObjectUtil.firstNotNull(daysToSupply, tender.getDefaultDaysToSupply());
    }

    public Instant getSupplyDeadline() {
        // Tender end plus supply days, truncated to midnight UTC: an end at 15:30 with 14 days
        // gives 00:00 UTC fourteen days later.
        return tender.getEndDate().plus(getDaysToSupply(), ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS);
    }

    @JsonIgnore
    public boolean isAcceptingOffers() {
        return tender.isAcceptingOffers();
    }
}
