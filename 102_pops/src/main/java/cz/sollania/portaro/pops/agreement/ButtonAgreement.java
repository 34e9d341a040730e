/*
 * An agreement confirmed by a button rather than by a signed file; it adds no state of its own.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.id.UuidGenerator;

import java.time.Instant;
import java.util.UUID;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class ButtonAgreement extends BasicAgreement {
	public ButtonAgreement(String id, @NonNull Integer tenderId, @NonNull UUID supplierRecordId, @NonNull Instant createDate, @Nullable Instant confirmDate, @Nullable Instant deleteDate) {
		super(id, tenderId, supplierRecordId, createDate, confirmDate, deleteDate);
	}

	/**
	 * Starts an agreement with a fresh UUID id without dashes and with neither a confirm nor a
	 * delete date.
	 */
	public static ButtonAgreement createNewBlank(Integer tenderId, UUID supplierRecordId, Instant createDate) {
		return new ButtonAgreement(UuidGenerator.forIdentifierWithoutDashes(), tenderId, supplierRecordId, createDate, null, null);
	}
}
