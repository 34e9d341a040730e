/*
 * Immutable domain record of one capture within an inventory: the inventory it belongs to, the
 * identifier entered, an optional exemplar, a quantity and the way it was captured.
 * CaptureFromDtoConverter builds it from a CaptureEntity and CaptureToEntityConverter flattens it
 * back to one; the id goes straight to BasicIdentified and may be null.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.springframework.lang.Nullable;

@Getter
@ToString
public class Capture extends BasicIdentified<Integer> implements IdSettable<Integer> {

    private final @NonNull Inventory inventory;
    private final @NonNull String identifier;
    /**
     * Held as a nullable field; the hand-written getExemplar below takes the place of the Lombok
     * getter for it, so callers only ever see an Optional.
     */
    private final @Nullable ExemplarDescriptor exemplar;
    private final @NonNull Integer quantity;
    private final @NonNull CaptureWay captureWay;

    public Capture(final @Nullable Integer id,
                   final @NonNull Inventory inventory,
                   final @NonNull String identifier,
                   final @Nullable ExemplarDescriptor exemplar,
                   final @NonNull Integer quantity,
                   final @NonNull CaptureWay captureWay) {
        super(id);
        this.inventory = inventory;
        this.identifier = identifier;
        this.exemplar = exemplar;
        this.quantity = quantity;
        this.captureWay = captureWay;
    }

    public Optional<ExemplarDescriptor> getExemplar() {
        return Optional.ofNullable(this.exemplar);
    }

}
