/*
 * Converts a FieldTypeEntity row into a NormalizedFieldTypeDto for the record type given at
 * construction. Text columns are trimmed and blank values become null; the presence of a subfield
 * code decides whether a topfield or subfield type id is built, and which of the two export
 * settings is filled. The transfer type falls back to a default when its id is unknown, and the
 * scalar datatype is derived from the authority type, PIC and phrase group. Any exception raised
 * while converting is rethrown as a DataAccessException that names the failing topfield or
 * subfield.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.data.FieldTypeEntity;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class FieldTypeEntityToNormalizedFieldTypeDtoConverter implements Converter<FieldTypeEntity, NormalizedFieldTypeDto> {

	/**
	 * Both loaders are initialised here, so the Lombok-generated constructor takes only
	 * recordTypeId.
	 */
	@NonNull private final ByIdLoadable<TransferType, Integer> transferTypeLoader = TransferType.CODEBOOK;
	@NonNull private final Provider<TransferType> defaultTransferTypeProvider = TransferType.DEFAULT_PROVIDER;
	/**
	 * Root for every FieldTypeId built here, including the export targets.
	 */
	@NonNull private final FieldTypeId recordTypeId;

	@Override
	public NormalizedFieldTypeDto convert(@NonNull FieldTypeEntity dto) {

		try {
			// A null result marks the row as a topfield type; any non-blank code makes it a
			// subfield type.
			@NullableNotBlank String subfieldCode = StringUtil.notBlankTrimmedString(dto.getSubfieldCode());
			@NonNull String fieldNumber = String.valueOf(dto.getFieldNumber());
			boolean isSubfield = subfieldCode != null;
			// A missing export field number throws NullPointerException here, which the catch
			// below wraps with the field description.
			@NonNull String exportFieldNumber = String.valueOf(Objects.requireNonNull(dto.getExportFieldNumber(), "Exported field number (CIS_TAG) is null"));
			@NullableNotBlank String exportSubfieldCode = StringUtil.notBlankTrimmedString(dto.getExportSubfieldCode());
			@NonNull FieldTypeId topfieldTypeId = FieldTypeId.field(recordTypeId, fieldNumber);
			// For example, field number 245 with subfield code "a" yields the subfield id under
			// topfield 245, and with no code it yields the topfield id itself.
			@NonNull FieldTypeId typeId = isSubfield ? FieldTypeId.subfield(topfieldTypeId, subfieldCode) : topfieldTypeId;

			// A missing authority type column is read as 0 before the codebook lookup.
			@NonNull FieldGroupAuthorityType authorityType = FieldGroupAuthorityType.CODEBOOK.getById(NumberUtil.zeroIfNull(dto.getAuthorityType()));
			@NullableNotBlank String pic = StringUtil.notBlankTrimmedString(dto.getPic());
			@NullableNotBlank String phraseGroupId = StringUtil.notBlankTrimmedString(dto.getPhraseGroupId());
			// A related fond of 0 is treated as absent, which resolveDatatype rejects for any
			// authority type.
			Integer relatedAuthorityFondId = NumberUtil.nullIfZero(dto.getRelatedAuthorityFond());

			return new NormalizedFieldTypeDto(
				typeId,
				ObjectUtil.firstNotNull(StringUtil.notBlankTrimmedString(dto.getName()), typeId.toString()),
				//Pokud nenastaveno, je povoleno více hodnot
				!dto.getNotRepeatable(),
				getTransferType(dto),
				relatedAuthorityFondId,
				StringUtil.notBlankTrimmedString(dto.getRelatedAuthoritySubfieldCode()),
				authorityType,
				!isSubfield ? getFieldExportSetting(exportFieldNumber): null,
				isSubfield ? getSubfieldExportSetting(exportFieldNumber, exportSubfieldCode, subfieldCode): null,
				resolveDatatype(typeId, pic, phraseGroupId, authorityType, relatedAuthorityFondId)
			);
		} catch (Exception e) {
			// Built from the raw entity values, so a description is still available when the
			// trimmed values could not be computed.
			String fieldDescription = getExceptionFieldDescription(dto);
			throw new DataAccessException("Cannot load " + "%s".formatted(fieldDescription), fieldDescription, e);
		}

	}

	private FieldExportSetting getFieldExportSetting(@NonNull String exportFieldNumber) {
		// An export field number of "0" turns export off.
		if (exportFieldNumber.equals("0")) {
			return FieldExportSetting.disabled();
		} else {
			return FieldExportSetting.toField(FieldTypeId.field(recordTypeId, exportFieldNumber));
		}
	}

	private FieldExportSetting getSubfieldExportSetting(@NonNull String exportFieldNumber, @Nullable String exportSubfieldCode, @NonNull String subfieldCode) {
		// The export subfield code defaults to the field's own code. For example, export field 700
		// with no export code and subfield "a" exports to 700.a.
		var exportSubfieldCodeEffective = ObjectUtil.<String>firstNotNull(exportSubfieldCode, subfieldCode);
		// Export is off when the field number is "0" or the effective subfield code is "#".
		if (exportFieldNumber.equals("0") || exportSubfieldCodeEffective.equals("#")) {
			return FieldExportSetting.disabled();
		} else {
			return FieldExportSetting.toSubfield(FieldTypeId.subfield(recordTypeId, exportFieldNumber, exportSubfieldCodeEffective));
		}
	}

	private TransferType getTransferType(FieldTypeEntity dto) {
		try {
			// Only a not-found result falls back to the default; any other exception reaches the
			// catch in convert.
			return transferTypeLoader.getById(dto.getTransferTypeId());
		} catch (EmptyResultDataAccessException | ItemNotFoundException e) {
			return defaultTransferTypeProvider.get();
		}
	}

	private String getExceptionFieldDescription(FieldTypeEntity dto) {
		boolean isSubfield = dto.getSubfieldCode() != null;
		String fieldDescription = isSubfield ? "subfield type " : "topfield type ";
		fieldDescription += dto.getFieldNumber();
		if (isSubfield) {
			fieldDescription += "." + dto.getSubfieldCode();
		}
		return fieldDescription;
	}

	private ScalarDatatype resolveDatatype(@NonNull FieldTypeId typeId, @NullableNotBlank String pic, @Nullable String phraseGroupId, @NonNull FieldGroupAuthorityType authorityType, @Nullable Integer relatedRecordFondId) {
		// Having both set only logs a warning; PIC then takes precedence in the switch below.
		if (pic != null && phraseGroupId != null) {
			log.warn("Invalid FDEF/FDEFAUT configuration for field {}: both PIC ('{}') and FK_FRAZESKUP ('{}') filled", typeId, pic, phraseGroupId);
		}
		return switch (authorityType) {
			// PIC gives its own datatype; otherwise a phrase group "12" gives "FRZ12"; otherwise
			// TEXT.
			case NOT_AUTHORITY -> pic != null ? Datatype.scalar(pic) : (phraseGroupId != null ? Datatype.scalar("FRZ" + phraseGroupId) : CoreConstants.Datatype.TEXT);
			case SIMPLE, COMPLEX, SIMPLE_DIRECTLY_EDITABLE -> {
				// Authority types need a positive related fond; fond 5 gives "RECORD_5". An
				// assertion failure is wrapped by convert like any other exception.
				Assert.notNull(relatedRecordFondId, "Related record fond id cannot be null");
				Assert.state(relatedRecordFondId > 0, "Related record fond id must be greater than zero");
				yield Datatype.scalar("RECORD_" + relatedRecordFondId);
			}
		};
	}

}
