/*
 * Carries a key id, a full User and an optional value for one preference, with no behaviour of its
 * own.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record UserPreferenceRequest(
        @NonNull Integer keyId,
        @NonNull User user,
        @Nullable Object value
) {}
