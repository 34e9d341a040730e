/*
 * Carries one fetched item of any type, possibly null, as an immutable record.
 */
package cz.sollania.portaro.ext.synchronizer.fetch;

import org.springframework.lang.Nullable;

public record ItemFetchResultResponse(
        @Nullable Object item
) {
}
