/*
 * Immutable pair of an enabled flag and an optional URL. The private constructor leaves the two
 * factories as the only way to build one, so disabled values carry a null url and enabled ones
 * require a non-null url.
 */
package cz.sollania.portaro.commons.web;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EnablableUrl {

    boolean enabled;
    @Nullable String url;

    public static EnablableUrl disabled() {
        return new EnablableUrl(false, null);
    }

    public static EnablableUrl enabled(@NonNull final String url) {
        return new EnablableUrl(true, url);
    }

}
