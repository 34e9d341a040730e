/*
 * Carries the identifier of a single user to synchronize, validated as non-blank and 2 to 50
 * characters long.
 */
package cz.sollania.portaro.ext.synchronizer;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Value;

@Value
public class ConcreteUserSyncRequest {

    @NotBlank
    @Size(min = 2, max = 50)
    String identifier;
}
