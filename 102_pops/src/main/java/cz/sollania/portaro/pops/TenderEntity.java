/*
 * Maps a tender onto its database table as a JPA entity, inheriting the id and name from
 * BasicNamedIdentified and adding lifecycle timestamps, a default supply period and the creator's
 * id. Rows are built through the full constructor, which TenderToRowConverter uses to turn a
 * Tender into this entity. The protected no-argument constructor is left for JPA. Lombok generates
 * the getters and field-name constants, except for the delete date, whose getter is written by
 * hand.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.BasicNamedIdentified;
import cz.sollania.portaro.commons.object.SoftDeletable;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldNameConstants;

@Entity
@Table(name = "pops_rizeni")
@AttributeOverrides({
    // The inherited id and name properties are stored under this table's own column names rather
    // than the defaults.
    @AttributeOverride(name = "id", column = @Column(name = "id_rizeni")),
    @AttributeOverride(name = "name", column = @Column(name = "nazev"))
})
@Getter
@FieldNameConstants
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class TenderEntity extends BasicNamedIdentified<Integer> implements SoftDeletable {

    @Column(name = "cas_vyt")
    private Instant createDate;

    @Column(name = "cas_zob")
    private Instant openDate;
    
    @Column(name = "cas_zac")
    private Instant startDate;
    
    @Column(name = "cas_kon")
    private Instant endDate;
    
    @Column(name = "dat_vyh")
    private Instant evaluationDate;
    
    @Column(name = "cas_zrus")
    private Instant deleteDate;

    // Primitive int, so an entity built through the no-argument constructor holds 0 here until JPA
    // fills it.
    @Column(name = "default_urg_lhuta")
    private int defaultDaysToSupply;
    
    // Only the creator's id is stored, not an association to a user entity.
    @Column(name = "fk_uziv_zal")
    private Integer creatorId;
    
    // Takes every column value explicitly; a null deleteDate marks a tender that is not deleted.
    public TenderEntity(Integer id, String name, Instant createDate, Instant openDate, Instant startDate, Instant endDate, Instant evaluationDate, Instant deleteDate, int defaultDaysToSupply, Integer creatorId) {
        super(id, name);
        this.createDate = createDate;
        this.openDate = openDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.evaluationDate = evaluationDate;
        this.deleteDate = deleteDate;
        this.defaultDaysToSupply = defaultDaysToSupply;
        this.creatorId = creatorId;
    }

    // Written by hand so that Lombok skips its own getter, and wraps the nullable column so
    // callers never get null.
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(deleteDate);
    }
    
    // Sets or overwrites the soft-delete timestamp; passing null clears it again.
    public void setDeleted(Instant deleteDate) {
        this.deleteDate = deleteDate;
    }

}
