/*
 * Request carrying the user whose MojeID link should be deleted.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;

public record MojeIDLinkDeletionRequest(@NotNull User user) {
}
