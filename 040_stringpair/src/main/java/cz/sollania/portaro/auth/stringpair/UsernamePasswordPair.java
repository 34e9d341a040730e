/*
 * Immutable username and password; Lombok rejects null for either.
 */
package cz.sollania.portaro.auth.stringpair;

import lombok.NonNull;

public record UsernamePasswordPair(@NonNull String username, @NonNull String password) {
    
}
