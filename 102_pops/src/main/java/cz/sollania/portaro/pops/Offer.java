/*
 * Holds one supplier's offer on a demand: who submitted it, for which supplier authority, how many
 * units at what unit price, and its soft-delete state. Its label is the id prefixed with '#', so
 * offer 42 shows as "#42". The total price and the tender id, which is parsed from the demand id,
 * are computed on each call rather than stored.
 */
package cz.sollania.portaro.pops;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.SoftDeletable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.springframework.lang.Nullable;

@Getter
@Setter
public class Offer extends LabeledId<Integer> implements Identified<Integer>, LabeledIdentified<Integer>, SoftDeletable {

    private final String demandId;
    /**
     * Zpracovatel
     */
    private BasicUser supplierRepresentative;
    /**
     * Typed as a generic labeled identified object; both the converter and the creator pass a
     * Record here.
     */
    private LabeledIdentified<UUID> supplierAuthority;
    private final int quantity;
    @NonNull
    private final Price price;
    @NonNull
    private final Instant createDate;
    /**
     * Null while the offer is live, and set through setDeleted.
     */
    private Instant deleteDate;
    private final String note;

    @Nullable
    @JsonIgnore
    private BasicUser deletedBy;

    public Offer(
            Integer id,
            @NonNull String demandId,
            BasicUser supplierRepresentative,
            @NonNull LabeledIdentified<UUID> supplierAuthority,
            int quantity,
            @NonNull Price price,
            @NonNull Instant createDate,
            Instant deleteDate,
            String note,
            @Nullable BasicUser deletedBy
    ) {
        super(id, Texts.ofNative("#" + id));
        // These checks back the @NonNull parameters, so a missing demand id, supplier authority,
        // price or create date fails here, before any field of this class is set.
        Objects.requireNonNull(demandId, "demandId is marked non-null but is null");
        Objects.requireNonNull(supplierAuthority, "supplierAuthority is marked non-null but is null");
        Objects.requireNonNull(price, "price is marked non-null but is null");
        Objects.requireNonNull(createDate, "createDate is marked non-null but is null");
        this.demandId = demandId;
        this.supplierRepresentative = supplierRepresentative;
        this.supplierAuthority = supplierAuthority;
        this.quantity = quantity;
        this.price = price;
        this.createDate = createDate;
        this.deleteDate = deleteDate;
        this.note = note;
        this.deletedBy = deletedBy;
    }

    /**
     * Multiplies the unit price by the quantity and keeps the unit price's currency. For example,
     * 12.50 × 4 gives 50.00 in the same currency.
     */
    public Price getTotalPrice() {
        BigDecimal totalPriceValue = getPrice().amount().multiply(BigDecimal.valueOf(getQuantity()));
        return new Price(totalPriceValue, getPrice().currency());
    }

    /**
     * The demand id is expected to start with the tender number followed by an underscore, so
     * "15_3" yields 15. A blank id, or a prefix that is not a number such as "x_3", is reported as
     * an IllegalStateException.
     */
    public Integer getTenderId() {
        if (StringUtil.isNullOrBlank(demandId)) {
            throw new IllegalStateException(String.format("Demand id of offer %s is not set", getId()));
        }
        try {
            String tenderIdString = demandId.substring(0, demandId.indexOf('_'));
            return Integer.parseInt(tenderIdString);
        } catch (NumberFormatException e) {
            throw new IllegalStateException(String.format("Demand id %s of offer %s is not valid", demandId, getId()), e);
        }
    }

    @NonNull
    public Instant getCreateDate() {
        return createDate;
    }

    /**
     * Wraps the nullable field, so callers of the soft-delete contract see an empty Optional for a
     * live offer.
     */
    @Override
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(deleteDate);
    }

    /**
     * Only the delete date is changed here; deletedBy keeps its current value.
     */
    @Override
    public void setDeleted(Instant when) {
        deleteDate = when;
    }
}
