/*
 * Read-only view of a record editation for the editing UI. Record data such as text, id, type and
 * directory are read from the editation's current record on each call. State flags and fields come
 * straight from the editation. The fond selection editor and the two display flags are fixed at
 * construction, which ViewableRecordEditationFactory performs.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class ViewableRecordEditation {
	
	/**
	 * Not exposed itself; only the getters below read from it.
	 */
	private final @NonNull RecordEditation recordEditation;
	
	@Getter
	private final @NonNull SingleAcceptableValueEditor<Fond> fondSelectionEditor;
	
	@Getter
	private final boolean showIndicators;
	
	@Getter
	private final boolean showFieldIdentifiers;

	public Text getText() {
		return recordEditation.getRecord().getText();
	}
	
	public @NonNull UUID getRecordId() {
		return recordEditation.getRecord().getId();
	}
	
	/**
	 * Only a RichRecord carries a directory id; any other record yields null.
	 */
	public @Nullable Integer getDirectoryId() {
		Record record = recordEditation.getRecord();
		if(record instanceof RichRecord richRecord) {
			return richRecord.getDirectoryId();
		} else {
			return null;
		}
	}

	public @NonNull String getType() {
		return recordEditation.getRecord().getType();
	}

	/**
	 * Id of the editation itself, not of its record (see getRecordId).
	 */
	public String getId() {
		return recordEditation.getId();
	}

	public List<? extends Field<?,?>> getFields() {
		return recordEditation.getFields();
	}

	public boolean isDraft() {
		return recordEditation.isDraft();
	}

	public boolean isDeleted() {
		return recordEditation.isDeleted();
	}

	public boolean isRevisionSaved() {
		return recordEditation.isRevisionSaved();
	}

	public boolean isAuthority() {
		return recordEditation.isAuthority();
	}
	
	public Fond getFond() {
		return recordEditation.getFond();
	}
	
}
