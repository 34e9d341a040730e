/*
 * JPA row form of a capture that keeps plain ids for the inventory, the exemplar and the capture
 * way instead of loaded objects. CaptureToEntityConverter fills it from a Capture, and
 * CaptureFromDtoConverter loads the referenced objects back from these ids; the inherited id
 * property is mapped onto its own column by the attribute override.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.BasicIdentified;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.util.Optional;

import lombok.Getter;

@Entity
@Table(name = "revi_capture")
@AttributeOverride(name = "id", column = @Column(name = "id_revi_capture"))
public class CaptureEntity extends BasicIdentified<Integer> {

    @Getter
    @Column(name = "fk_revi")
    private Integer inventoryId;

    @Getter
    @Column(name = "kod")
    private String identifier;

    /**
     * This field has no Lombok getter; getExemplarId below wraps the nullable column in an
     * Optional, so a capture without an exemplar reads as empty.
     */
    @Column(name = "cis_ex")
    private Integer exemplarId;

    @Getter
    @Column(name = "pocet")
    private Integer quantity;

    @Getter
    @Column(name = "typ_zadani")
    private Integer captureWayId;

    public CaptureEntity(final Integer id,
                         final Integer inventoryId,
                         final String identifier,
                         final Integer exemplarId,
                         final Integer quantity,
                         final Integer captureWayId) {
        super(id);
        this.inventoryId = inventoryId;
        this.identifier = identifier;
        this.exemplarId = exemplarId;
        this.quantity = quantity;
        this.captureWayId = captureWayId;
    }

    public Optional<Integer> getExemplarId() {
        return Optional.ofNullable(this.exemplarId);
    }

    /**
     * JPA needs a no-argument constructor to create instances; it leaves every field null until
     * the persistence provider populates it.
     */
    protected CaptureEntity() {
    }

}
