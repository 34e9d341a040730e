/*
 * Builds the view form of a UserInteractionRecordEditation. create first resolves the fonds the
 * user may choose, based on the editation's root fond and authority flag. It then copies record
 * and editation state, converts the edited fields and reads two department display settings.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.record.detail.FieldToViewableEditedFieldConverter;
import cz.sollania.portaro.record.edit.RecordEditationAvailableFondsResolver;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ViewableRecordEditationFactory {

	/**
	 * The converter is initialized in place, so the Lombok constructor leaves it out and each
	 * factory owns its own instance.
	 */
	@NonNull
	private final FieldToViewableEditedFieldConverter fieldConverter = new FieldToViewableEditedFieldConverter();
	@NonNull
	private final ContextualProvider<Department, Boolean> showIndicatorsProvider;
	@NonNull
	private final ContextualProvider<Department, Boolean> showFieldIdentifiersProvider;
	@NonNull
	private final RecordEditationAvailableFondsResolver recordEditationAvailableFondsResolver;

	public ViewableRecordEditation create(@NonNull UserInteractionRecordEditation editation, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
		// Fonds are resolved before the record is built because the fond selector editor is
		// created over them and marked required.
		List<Fond> fonds = getFonds(editation, ctx, currentAuth);
		return new ViewableRecordEditation(
				editation.getRecord().getText(),
				editation.getRecord().getId(),
				editation.getRecord().getDirectoryId(),
				editation.getRecord().getType(),
				editation.getId(),
				fieldConverter.convert(editation),
				editation.isDraft(),
				editation.isDeleted(),
				editation.isRevisionSaved(),
				editation.isAuthority(),
				editation.getFond(),
				SingleAcceptableValueEditor.<Fond>getEmptyEditor(fonds)
						.withRequired(true),
				showIndicatorsProvider.getOn(ctx),
                showFieldIdentifiersProvider.getOn(ctx)
		);
	}

	@NonNull
	private List<Fond> getFonds(@NonNull UserInteractionRecordEditation editation, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
		// The candidate fonds depend on the editation's root fond, its authority flag, the
		// department and the user.
		return recordEditationAvailableFondsResolver
				.getFondsByRootFond(
						editation.getRootFond(),
						editation.isAuthority(),
						ctx,
						currentAuth);
	}
}
