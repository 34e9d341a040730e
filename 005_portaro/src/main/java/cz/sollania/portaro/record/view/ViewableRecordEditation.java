/*
 * Carries one record editation to the view: the record's identity and type, the edited fields,
 * state flags, the current fond with an editor for choosing a fond, and department settings for
 * showing indicators and field identifiers.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.record.detail.ViewableEditedField;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ViewableRecordEditation(
		Text text,
		@NonNull UUID recordId,
		@Nullable Integer directoryId,
		@NonNull String type,
		@NonNull String id,
		@NonNull List<ViewableEditedField> fields,
		boolean draft,
		boolean deleted,
		boolean revisionSaved,
		boolean authority,
		@NonNull Fond fond,
		@NonNull SingleAcceptableValueEditor<Fond> fondSelectionEditor,
		boolean showIndicators,
		boolean showFieldIdentifiers) {
}
