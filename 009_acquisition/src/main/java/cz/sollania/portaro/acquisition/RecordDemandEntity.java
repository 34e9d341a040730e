/*
 * Maps one row of the record_demand table, with Lombok generating getters, an all-arguments
 * constructor and a protected no-argument constructor for JPA. Equality and hash code use only the
 * id, so two instances with the same id are equal whatever their other columns hold.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Database entity for RecordDemand.
 */
@Entity
@Table(name = "record_demand")
@Getter
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordDemandEntity implements Serializable, Identified<UUID> {

	@Id
	@Column(name = "id")
	@NonNull
	@EqualsAndHashCode.Include
	private UUID id;

	// Document
	@Column(name = "record_id")
	private UUID recordId;

	/**
	 * Left null by the converter when the demand has no volume.
	 */
	@Column(name = "fk_vol")
	private Integer volumeId;

	// Department
	@Column(name = "department_id")
	private Integer departmentId;

	// OrderItem
	@Column(name = "fk_polobj")
	private Integer orderItemId;

	// Creator
	@Column(name = "creator_uziv_id")
	private Integer creatorId;

	@Column(name = "creation_date")
	private Instant createDate;

	@Column(name = "creation_event_id")
	private UUID creationEventId;

	@Column(name = "approvement_event_id")
	private UUID approvementEventId;

	/**
	 * A null value marks the demand as not deleted; the id search filters on this column unless
	 * deleted demands are requested.
	 */
	@Column(name = "deletion_event_id")
	private UUID deletionEventId;
}
