package cz.sollania.portaro.token;

import javax.annotation.Nullable;

import lombok.NonNull;

/**
 *  Represents a field of a claim with typed value
 */
public record Claim<E> (
    @NonNull ClaimField<E> field,
    @Nullable E value
) {


    /**
     * Only field is guaranteed non-null, and value may be null.
     */
    public @NonNull ClaimField<E> field() {
        return field;
    }

}
