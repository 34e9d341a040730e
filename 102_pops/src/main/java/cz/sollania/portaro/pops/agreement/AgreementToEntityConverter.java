/*
 * Flattens a domain agreement into an AgreementEntity row. The concrete subtype picks the type
 * string and which file ids are filled. The shared fields are copied as they are, except that the
 * supplier UUID becomes text and absent confirm or delete dates are stored as null.
 */
package cz.sollania.portaro.pops.agreement;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class AgreementToEntityConverter implements Converter<Agreement, AgreementEntity> {

	@Override
	public AgreementEntity convert(@NonNull Agreement source) {

		Long fulltextAgreement = null;
		Long fulltextSignedAgreement = null;
		String type;

		// Only two subtypes are mapped. Any other Agreement, including a plain BasicAgreement,
		// ends in UnsupportedOperationException, so a new subtype needs its own case here.
		switch (source) {
			case SignedFileAgreement signedFileAgreement -> {
				type = "file-signing";
				fulltextAgreement = signedFileAgreement.getOriginalFile().getId();
				// The signed file stays null until the supplier uploads one (a blank agreement has none).
				fulltextSignedAgreement = signedFileAgreement.getSignedFile().map(file -> file.getId()).orElse(null);
			}
			// A button agreement has no files, so both file ids stay null.
			case ButtonAgreement ignore -> {
				type = "button";
			}
			default -> throw new UnsupportedOperationException("Agreement type " + source.getClass().getSimpleName() + " is not supported");
		}

		return new AgreementEntity(
				source.getId(),
				source.getSupplierRecordId().toString(),
				source.getTenderId(),
				source.getCreateDate(),
				source.getConfirmDate().orElse(null),
				source.getDeleteDate().orElse(null),
				type,
				fulltextAgreement,
				fulltextSignedAgreement
		);
	}
}
