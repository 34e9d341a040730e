/*
 * Maps one row of the ubytky table to a discard record. The inherited id is read from the
 * id_ubytek column. Getters are generated, but there are no setters, so values are set only by the
 * full constructor or by JPA through the protected no-argument constructor. The linked record and
 * fund are held as plain Long keys, not as mapped relations.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.BasicIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Entity(name = "DiscardionEntity")
@Table(name = "ubytky")
@AttributeOverride(name = "id", column = @Column(name = "id_ubytek"))
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class DiscardionEntity extends BasicIdentified<Long> {

    @Column(name="ubyt_cislo")
    String discardNumber;
    @Column(name="duvod_uby")
    String reason;
    @Column(name="datum_ubyt")
    LocalDate date;

    /**
     * Stores only the replacement way's string id, not a ReplacementWay object.
     */
    @Column(name="zpus_nahr")
    String replacementWayId;

    /**
     * Kept as Double, while DiscardionRequest carries the cost as BigDecimal.
     */
    @Column(name="cena_uby")
    Double cost;

    @Column(name="cis_porady")
    String consultationNumber;

    @Column(name="fk_zaz")
    Long documentId;

    @Column(name="fk_dokfond")
    Long fondId;

    @Column(name="triduby")
    String discardNumberSorter;

    public DiscardionEntity(Long id, String discardNumber, String reason, LocalDate date, String replacementWayId, Double cost, String consultationNumber, Long documentId, Long fondId, String discardNumberSorter) {
        // The id goes to the BasicIdentified constructor, because the field lives in the
        // superclass.
        super(id);
        this.discardNumber = discardNumber;
        this.reason = reason;
        this.date = date;
        this.replacementWayId = replacementWayId;
        this.cost = cost;
        this.consultationNumber = consultationNumber;
        this.documentId = documentId;
        this.fondId = fondId;
        this.discardNumberSorter = discardNumberSorter;
    }


}
