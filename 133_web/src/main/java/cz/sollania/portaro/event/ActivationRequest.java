/*
 * A mutable request body that names the user performing an activation; Lombok generates accessors,
 * equality and both constructors.
 */
package cz.sollania.portaro.event;

import cz.sollania.portaro.user.BasicUser;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Pozadavek na aktivaci objektu: kdo aktivaci provadi.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActivationRequest {

    /**
     * Bean Validation reports null here when the body is validated.
     */
    @NotNull
    private BasicUser initiator;
}
