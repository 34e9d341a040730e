/*
 * Pairs a claim field with its value, which may be null.
 */
package cz.sollania.portaro.token;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record Claim<E>(@NonNull ClaimField<E> field, @Nullable E value) {

}
