/*
 * Immutable value pairing an enabled flag with a URL, built only through its two factories:
 * disabled() carries a null URL and enabled(url) a non-null one.
 */
package cz.sollania.portaro.commons.web;

import jakarta.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class EnablableUrl {

	public static EnablableUrl disabled() {
		return new EnablableUrl(false, null);
	}

	public static EnablableUrl enabled(@NonNull String url) {
		return new EnablableUrl(true, url);
	}

	private final boolean enabled;
	@Nullable
	private final String url;

}
