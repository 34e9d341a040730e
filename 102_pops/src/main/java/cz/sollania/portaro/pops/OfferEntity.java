/*
 * JPA mapping of one offer row in pops_nabidky, with column names taken from PopsDb.POPS_NABIDKY;
 * the two converters translate it to and from the Offer domain object.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.Min;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ObjectUtil.equalsIdentified;
import static cz.sollania.portaro.pops.PopsDb.POPS_NABIDKY.*;

@Entity
@Table(name = "pops_nabidky")
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class OfferEntity implements Identified<Integer> {
    
    @Column(name = ID_NABIDKY)
    @Id
    private @NonNull Integer id;

    /**
     * Demand ids are strings, matching the String id that OfferDeleter hands to the demand loader.
     */
    @Column(name = FK_POPTAVKY)
    private @NonNull String demandId;

    @Column(name = FK_UZIV)
    private @NonNull Integer supplierRepresentativeId;

    @Column(name = SUPPLIER_RECORD_ID)
    private @NonNull UUID supplierRecordId;

    @Column(name = POC_DODATELNYCH)
    @Min(1)
    private @NonNull Integer quantity;

    @Column(name = CENA_JEDN)
    private @NonNull BigDecimal priceAmount;

    @Column(name = CAS)
    private @NonNull Instant createDate;

    /**
     * Both deletion fields stay null while the offer is live; OfferDeleter fills them to mark a
     * soft delete instead of removing the row.
     */
    @Column(name = FK_UZIV_SMAZ)
    private @Nullable Integer deletedByUserId;

    @Column(name = CAS_SMAZANI)
    private @Nullable Instant deleteDate;

    @Column(name = POZNAMKA)
    @NullableNotBlank
    private String note;

    /**
     * Equality and hash both rest on the id alone, so hashCode needs the id assigned, which the
     * no-argument constructor leaves unset.
     */
    @Override
    public boolean equals(Object obj) {
        return equalsIdentified(this, obj, OfferEntity.class);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
