package cz.sollania.portaro.loan.request;

import java.io.Serializable;

import lombok.NonNull;

/**
 * Id casoveho slotu (tak, jak ho posila appserver).
 */
public record SlotId(@NonNull String value) implements Serializable {

    @Override
    public String toString() {
        return value;
    }
}
