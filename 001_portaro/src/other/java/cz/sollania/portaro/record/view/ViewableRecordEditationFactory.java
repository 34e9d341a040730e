/*
 * Builds a ViewableRecordEditation for one editation, department and user. It narrows the fonds of
 * the editation's kind (authority or document) to those that are enabled and editable by the user,
 * and makes them a required selection editor. It also reads the indicator and field-identifier
 * display flags for the department.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Enablable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.sec.CurrentAuthEditableFondsLoader;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class ViewableRecordEditationFactory {
	
	private final @NonNull AllValuesProvider<Fond> documentFondLoader;
	
	private final @NonNull AllValuesProvider<Fond> authorityFondLoader;
	
	private final @NonNull CurrentAuthEditableFondsLoader currentAuthEditableFondsLoader;
	
	private final @NonNull ContextualProvider<Department, Boolean> showIndicatorsProvider;
	
	private final @NonNull ContextualProvider<Department, Boolean> showFieldIdentifiersProvider;
	
	public ViewableRecordEditation create(
			@NonNull RecordEditation editation, 
			@NonNull Department ctx, 
			@NonNull UserAuthentication currentAuth) {
		List<Fond> fonds = (editation.isAuthority() ? authorityFondLoader : documentFondLoader).getAll();
		// Copied into an ArrayList so the retainAll below works on a list this method owns.
		fonds = new ArrayList<>(ListUtil.filter(fonds, new Enablable.EnabledItemsFilter<Fond>()));
		Assert.notEmpty(fonds, "No available fonds for editation");
		
		List<Fond> editableFonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx);
		// Example: an authority editation with enabled fonds [A, C], where the user may edit C and
		// a document fond D; filterAuthorityFonds leaves [C], so fonds becomes [C].
		fonds.retainAll(editation.isAuthority() 
			? Fond.filterAuthorityFonds(editableFonds) 
			: Fond.filterDocumentFonds(editableFonds));
		// Checked apart from the first assertion, so an empty list here means the user lacks edit
		// rights rather than no fond being enabled.
		Assert.notEmpty(fonds, "User has not any editable fonds");
		
		return new ViewableRecordEditation(
				editation,
				SingleAcceptableValueEditor.<Fond>getEmptyEditor(fonds).withRequired(true),
				showIndicatorsProvider.getOn(ctx),
				showFieldIdentifiersProvider.getOn(ctx)
		);
		
	}
}
