/*
 * Immutable command that performs a transition on a subticket.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketTransitionIdZiskejRequest;

import lombok.NonNull;

/**
 * The transition is a required enum value, and the message carries the NullableNotBlank
 * constraint.
 */
public record ZiskejZkSubticketTransitionPerformCommand(@NonNull String subticketId,
                                                        @NonNull ZkSubticketTransitionIdZiskejRequest transitionId,
                                                        @NullableNotBlank String transitionMessage) {
}
