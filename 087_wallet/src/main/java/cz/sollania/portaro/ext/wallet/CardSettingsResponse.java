/*
 * Settings in a response form, where the two image flags give way to optional encoded logo and
 * background images that may be null.
 */
package cz.sollania.portaro.ext.wallet;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record CardSettingsResponse(
		@NonNull
		Boolean enabled,
		@NonNull
		String backgroundColor,
		@NonNull
		String textColor,
		@NonNull
		String labelColor,
		@Nullable
		String logoEncoded,
		@Nullable
		String backgroundEncoded
) {}
