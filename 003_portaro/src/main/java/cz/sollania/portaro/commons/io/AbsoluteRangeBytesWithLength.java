/*
 * Pairs an optional resolved byte range with an optional total data length.
 */
package cz.sollania.portaro.commons.io;

import java.util.Optional;

import lombok.NonNull;

public record AbsoluteRangeBytesWithLength(@NonNull Optional<AbsoluteRangeBytes> range,
                                           @NonNull Optional<Long> totalLength) {
}
