package cz.sollania.portaro.stats;

import lombok.Value;
import org.jspecify.annotations.Nullable;

/**
 * A loaded statistic together with the params it was loaded for.
 */
@Value
public class ParamsWithResult<P> {
    P params;
    @Nullable Object result;
}
