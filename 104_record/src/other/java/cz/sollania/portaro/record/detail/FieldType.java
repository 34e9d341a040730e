/*
 * Defines the contract for record field and subfield types, and holds shared built-in types. These
 * are the leader types for authority and document records, and a table-of-contents data field with
 * content and URL subfields. addSubfieldType returns a FieldType, which lets TOC_FIELD_TYPE chain
 * its two subfields at creation. Implementations create empty or valued fields under a parent
 * container and apply value commands to existing fields.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;

import java.util.UUID;

import org.springframework.lang.Nullable;

public interface FieldType
	extends Identified<String>, NamedLabeledIdentified<String>, WithCode, FieldTypeListable<FieldType> {

	String LEADER_FIELD_CODE = "leader";

	/**
	 * The authority and document leader ids share the code "leader" and differ only in the record
	 * flag passed to FieldTypeId.record. Each leader type exports to its own id.
	 */
	TopfieldTypeId AUTHORITY_LEADER_FIELD_TYPE_ID = FieldTypeId.field(FieldTypeId.record(true), LEADER_FIELD_CODE);
	FieldType AUTHORITY_LEADER_FIELD_TYPE = new AbstractFieldType("CONTROLFIELD", AUTHORITY_LEADER_FIELD_TYPE_ID, "Leader", false, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.toField(AUTHORITY_LEADER_FIELD_TYPE_ID), FieldValueConverterFactory.createDefaultForLeader());

	TopfieldTypeId DOCUMENT_LEADER_FIELD_TYPE_ID = FieldTypeId.field(FieldTypeId.record(false), LEADER_FIELD_CODE);
	FieldType DOCUMENT_LEADER_FIELD_TYPE = new AbstractFieldType("CONTROLFIELD", DOCUMENT_LEADER_FIELD_TYPE_ID, "Leader", false, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.toField(DOCUMENT_LEADER_FIELD_TYPE_ID), FieldValueConverterFactory.createDefaultForLeader());

	String FIELD_001_FIELD_CODE = "1";

	String TOC_FIELD_CODE = "toc";
	String TOC_CONTENT_FIELD_CODE = "content";
	String TOC_URL_FIELD_CODE = "url";
	/**
	 * The TOC belongs to the record id built with the flag false, the same one used for the
	 * document leader.
	 */
	TopfieldTypeId TOC_FIELD_TYPE_ID = FieldTypeId.field(FieldTypeId.record(false), TOC_FIELD_CODE);
	SubfieldTypeId TOC_VALUE_FIELD_TYPE_ID = FieldTypeId.subfield(TOC_FIELD_TYPE_ID, TOC_CONTENT_FIELD_CODE);
	SubfieldTypeId TOC_URL_FIELD_TYPE_ID = FieldTypeId.subfield(TOC_FIELD_TYPE_ID, TOC_URL_FIELD_CODE);
	/**
	 * Export is disabled for the TOC field and for both of its subfields.
	 */
	FieldType TOC_FIELD_TYPE = new AbstractFieldType("DATAFIELD", TOC_FIELD_TYPE_ID, "TOC", false, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.disabled(), FieldValueConverterFactory.createDefaultForDatafield())
		.addSubfieldType(new SubfieldTypeImpl(TOC_VALUE_FIELD_TYPE_ID, "Obsah", false, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.disabled(), null, null, FieldValueConverterFactory.createDefaultForSimpleSubfield()))
		.addSubfieldType(new SubfieldTypeImpl(TOC_URL_FIELD_TYPE_ID, "URL", false, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.disabled(), null, null, FieldValueConverterFactory.createDefaultForSimpleSubfield()));

	/**
	 * Builds a control field type named by its id's string form, which exports to that same id.
	 */
	static AbstractFieldType testingControlfieldType(FieldTypeId id) {
		return new AbstractFieldType("CONTROLFIELD", id, id.toString(), true, TransferType.REWRITE, CoreConstants.Datatype.TEXT, FieldExportSetting.toField(id), FieldValueConverterFactory.createDefaultForControlfield());
	}

	String getParentCode();

	@JsonIgnore
	FieldTypeId getMarcId();

	boolean isRepeatable();

	FieldExportSetting getExportSetting();

	TransferType getTransferType();

	boolean isOfRecord();

	boolean isComplexAuthorityType();

	boolean isComposite();

	FieldType addSubfieldType(FieldType subfieldType);

	boolean setFieldValue(Field<?, ?> field, FieldValueCommand command);

	Field<?, Field<?, ?>> createEmptyField(FieldContainer<Field<?, ?>> parent, UUID id);

	Field<?, ?> createField(FieldContainer<Field<?, ?>> parent, UUID fieldId, FieldValueCommand value);

	@JsonIgnore
	ScalarDatatype getDatatypeOrThrow();

	@Nullable
	default SubfieldTypeId getTargetAuthorityLinkedSubfieldType() {
		return null;
	}

}
