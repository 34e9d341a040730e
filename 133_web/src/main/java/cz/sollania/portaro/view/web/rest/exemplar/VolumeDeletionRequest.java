/*
 * Carries only the id of the volume to delete; the id must not be null.
 */
package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import jakarta.validation.constraints.NotNull;

import lombok.With;

@With
public record VolumeDeletionRequest(
        @NotNull Integer id
        ) implements IdentifiedRecord<Integer> {
}
