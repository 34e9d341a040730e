/*
 * Bundles the effective settings of one field: display type, requirement, order, reference
 * constraints and an optional formula. Each of these is wrapped in an OriginTracker that pairs the
 * value with a FieldSettingId origin, while force-search subjects are kept untracked. The plain
 * accessors unwrap the tracked values, and withRequirementType swaps a value while keeping its
 * origin. The static factories build settings whose trackers all come from OriginTracker.init.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.record.detail.constraints.RecordConstraintResolver;
import cz.sollania.portaro.record.detail.fn.Formula;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.With;

public record FieldSettings(
		@NonNull
		OriginTracker<FieldDisplayType, FieldSettingId> trackedDisplayType,
		@With
		@NonNull
		OriginTracker<FieldRequirementType, FieldSettingId> trackedRequirementType,
		@NonNull
		OriginTracker<Integer, FieldSettingId> trackedOrder,
		@NonNull
		OriginTracker<Set<RecordConstraintResolver>, FieldSettingId> trackedRefConstraints,
		@NonNull
		OriginTracker<Optional<Formula<?>>, FieldSettingId> trackedFormula,
		@NonNull
		List<FieldForceSearchSubject> fieldForceSearchSubjects
) implements
		NonNullOrderedRecord {

	/**
	 * Fixed order values offered to callers; none of the factories below uses them.
	 */
	public static final Integer FIRST_ORDER = 1;

	public static final Integer IND_1_ORDER = 10001;
	public static final Integer IND_2_ORDER = 10002;

	/**
	 * Shared empty, immutable set used by every factory as the starting constraints.
	 */
	public static final Set<RecordConstraintResolver> NO_CONSTRAINTS = Set.of();

	public FieldDisplayType displayType() {
		return trackedDisplayType.value();
	}

	public FieldRequirementType requirementType() {
		return trackedRequirementType.value();
	}

	@NonNull
	public Integer order() {
		return trackedOrder.value();
	}

	public Set<RecordConstraintResolver> refConstraints() {
		return trackedRefConstraints.value();
	}

	public Optional<Formula<?>> formula() {
		return trackedFormula.value();
	}

	/**
	 * Keeps the origin of the previous requirement value, so the result still reports where the
	 * requirement came from. The generated withTrackedRequirementType, by contrast, replaces the
	 * whole tracker.
	 */
	public FieldSettings withRequirementType(FieldRequirementType fieldRequirementType) {
		return new FieldSettings(trackedDisplayType, new OriginTracker<>(fieldRequirementType, trackedRequirementType.origin()), trackedOrder, trackedRefConstraints, trackedFormula, this.fieldForceSearchSubjects);
	}

	/**
	 * Fallback settings: hidden, inheriting requirement, ordered by LATEST, with no constraints,
	 * no formula and no force-search subjects.
	 */
	public static FieldSettings unknown() {
		return new FieldSettings(
				OriginTracker.init(FieldDisplayType.HIDDEN),
				OriginTracker.init(FieldRequirementType.INHERIT),
				OriginTracker.init(LATEST),
				OriginTracker.init(NO_CONSTRAINTS),
				OriginTracker.init(Optional.empty()),
				List.of()
		);
	}

	/**
	 * Only the display type differs from ofWhenFilled and ofHidden; the int order is boxed into
	 * its tracker.
	 */
	@NonNull
	public static FieldSettings ofAlwaysVisible(int order) {
		return new FieldSettings(
				OriginTracker.init(FieldDisplayType.ALWAYS),
				OriginTracker.init(FieldRequirementType.INHERIT),
				OriginTracker.init(order),
				OriginTracker.init(NO_CONSTRAINTS),
				OriginTracker.init(Optional.empty()),
				List.of()
		);
	}

	@NonNull
	public static FieldSettings ofWhenFilled(int order) {
		return new FieldSettings(
				OriginTracker.init(FieldDisplayType.WHEN_FILLED),
				OriginTracker.init(FieldRequirementType.INHERIT),
				OriginTracker.init(order),
				OriginTracker.init(NO_CONSTRAINTS),
				OriginTracker.init(Optional.empty()),
				List.of()
		);
	}

	/**
	 * Yields the same values as ofHidden: HIDDEN display, INHERIT requirement and the given order.
	 */
	@NonNull
	public static FieldSettings ofDisabled(int order) {
		return new FieldSettings(
				OriginTracker.init(FieldDisplayType.HIDDEN),
				OriginTracker.init(FieldRequirementType.INHERIT),
				OriginTracker.init(order),
				OriginTracker.init(NO_CONSTRAINTS),
				OriginTracker.init(Optional.empty()),
				List.of()
		);
	}

	@NonNull
	public static FieldSettings ofHidden(int order) {
		return new FieldSettings(
				OriginTracker.init(FieldDisplayType.HIDDEN),
				OriginTracker.init(FieldRequirementType.INHERIT),
				OriginTracker.init(order),
				OriginTracker.init(NO_CONSTRAINTS),
				OriginTracker.init(Optional.empty()),
				List.of()
		);
	}

}
