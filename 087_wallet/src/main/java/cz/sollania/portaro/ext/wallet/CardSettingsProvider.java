/*
 * Assembles CardSettings for a department by querying six separate providers on every call, with
 * no caching, so configuration changes show up in the next generated card.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CardSettingsProvider implements ContextualProvider<Department, @NonNull CardSettings> {

	@NonNull
	private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull String> backgroundColorProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull String> textColorProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull String> labelColorProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull Boolean> logoEnabledProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull Boolean> backgroundImageEnabledProvider;

	@Override
	public CardSettings getOn(Department ctx) {
		// Arguments follow the record's component order, not the field order above: both image
		// flags come second and third, before the three colours.
		return new CardSettings(
				enabledProvider.getOn(ctx),
				logoEnabledProvider.getOn(ctx),
				backgroundImageEnabledProvider.getOn(ctx),
				backgroundColorProvider.getOn(ctx),
				textColorProvider.getOn(ctx),
				labelColorProvider.getOn(ctx)
		);
	}
}
