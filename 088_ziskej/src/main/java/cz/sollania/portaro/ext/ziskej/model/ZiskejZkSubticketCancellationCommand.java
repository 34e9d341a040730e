/*
 * Immutable command that cancels a subticket, and askOnly selects the variant; the factory methods
 * name the two cases.
 */
package cz.sollania.portaro.ext.ziskej.model;

import lombok.NonNull;

public record ZiskejZkSubticketCancellationCommand(
        @NonNull String subticketId,
        @NonNull Boolean askOnly
) {
    /**
     * askOnly true covers the requester-only case.
     */
    public static ZiskejZkSubticketCancellationCommand requesterOnly(@NonNull String subticketId) {
        return new ZiskejZkSubticketCancellationCommand(subticketId, true);
    }

    /**
     * askOnly false covers both requester and provider.
     */
    public static ZiskejZkSubticketCancellationCommand requesterAndProvider(@NonNull String subticketId) {
        return new ZiskejZkSubticketCancellationCommand(subticketId, false);
    }
}
