/*
 * Holds the state common to agreements. The tender, the supplier and the creation time are fixed
 * at construction. The confirmation and deletion times can be set later and are read back as
 * Optionals, which are empty while the value is unset.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.BasicIdentified;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class BasicAgreement extends BasicIdentified<String> implements Agreement {

	@Getter
	@NonNull
	private final Integer tenderId;
	@Getter
	@NonNull
	private final UUID supplierRecordId;
	@Getter
	@NonNull
	private final Instant createDate;

	/**
	 * Mutable and nullable; null means the agreement is not yet confirmed, or for deleteDate that
	 * it is not deleted.
	 */
	private Instant confirmDate;
	private Instant deleteDate;

	public BasicAgreement(String id, @NonNull Integer tenderId, @NonNull UUID supplierRecordId, @NonNull Instant createDate, @Nullable Instant confirmDate, @Nullable Instant deleteDate) {
		super(id);
		this.tenderId = tenderId;
		this.supplierRecordId = supplierRecordId;
		this.createDate = createDate;
		this.confirmDate = confirmDate;
		this.deleteDate = deleteDate;
	}

	@Override
	public Optional<Instant> getConfirmDate() {
		return Optional.ofNullable(this.confirmDate);
	}

	@Override
	public void confirm(Instant when) {
		this.confirmDate = when;
	}

	@Override
	public Optional<Instant> getDeleteDate() {
		return Optional.ofNullable(this.deleteDate);
	}

	/**
	 * Rejects null with a NullPointerException, so this call can move a delete date but never
	 * clear it; confirm has no such check.
	 */
	@Override
	public void setDeleted(Instant when) {
		this.deleteDate = Objects.requireNonNull(when);
	}
}
