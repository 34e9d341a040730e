/*
 * Merges field detail from a source record into an existing target through a record editation, in
 * three passes: empty target fields the source will rewrite, import source fields by their
 * transfer type, then empty delete-when-empty target fields the source lacks. Revisions are saved
 * only manually, so the single saveIfModified call at the end persists all three passes.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.TransferType;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class DefaultRecordDetailMerger implements RecordDetailMerger {

	private final @NonNull RecordEditationFactory recordEditationFactory;

	@Override
	public void merge(User activeUser, Department currentDepartment, Record target, Record source) {
		try {
			RecordEditation editation = recordEditationFactory.on(currentDepartment)
					.by(activeUser)
					.ofExisting(target)
					.withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
					.build();
			// REWRITE topfields that the source also has get their existing values emptied before
			// any source content is copied in.
			removeFieldsThatWillBeRewritten(editation, source);
			importFields(editation, source);
			removeFieldsThatWereNotRewritten(editation, source);
			editation.saveIfModified();
		} catch (Exception e) {
			throw new RecordMergeException(target, source, e);
		}
	}

	private void removeFieldsThatWillBeRewritten(RecordEditation editation, Record source) {
		editation.getFields().stream()
				.filter(topfield -> {
					TransferType transferType = topfield.getType().getTransferType();
					return transferType.equals(TransferType.REWRITE);
				})
				.filter(topfield -> !source.getFields(topfield.getCode()).isEmpty())
				.flatMap(topfield -> {
					// A control field holds its value directly and is emptied itself; any other
					// topfield is emptied subfield by subfield.
					if (topfield.getKind().equals("CONTROLFIELD")) {
						return Stream.of(topfield);
					} else {
						return topfield.getFields().stream();
					}
				})
				.forEach(EditedField::deleteValue);
	}

	private void importFields(RecordEditation editation, Record source) {
		source.getFields().forEach(sourceTopfield -> {
			TransferType transferType = sourceTopfield.getType().getTransferType();
			switch (transferType) {
				case REWRITE:
					rewriteField(editation, sourceTopfield);
					break;
				case ADD:
					addField(editation, sourceTopfield);
					break;
				// Source topfields of any other transfer type are not copied.
				default:
					break;
			}
		});
	}

	/**
	 * Only DELETE_WHEN_EMPTY topfields are affected, and only when the source has no field with
	 * the same MARC id; for example, a target 260 gets its value deleted when the source has no
	 * 260.
	 */
	private void removeFieldsThatWereNotRewritten(RecordEditation editation, Record source) {
		editation.getRecord().getFields().stream()
				.filter(targetTopfield -> {
					TransferType transferType = targetTopfield.getType().getTransferType();
					return transferType.equals(TransferType.DELETE_WHEN_EMPTY);
				})
				.filter(targetTopfield -> source.getField(targetTopfield.getMarcId()).isEmpty())
				.forEach(Field::deleteValue);
	}

	private void rewriteField(RecordEditation editation, Field<?, ?> sourceTopfield) {
		List<EditedField> sameNumberTargetTopfields = editation.getFields(By.typeId(sourceTopfield.getType().getMarcId()));
		EditedField targetTopfield;
		if (sameNumberTargetTopfields.isEmpty()) {
			targetTopfield = editation.createField(EmptyFieldCreation.toEnd(sourceTopfield.getType().getMarcId()));
		} else {
			// Pairs by repetition: with target 700 fields at repetitions 1 and 2, a source 700 at
			// repetition 2 is copied into the second one, while a source 700 at repetition 3 gets
			// a new empty field at repetition 3. With no target 700 at all, the new field goes to
			// the end.
			targetTopfield = sameNumberTargetTopfields.stream()
					.filter(sameNumberTargetTopfield -> sameNumberTargetTopfield.getRepetition() == sourceTopfield.getRepetition())
					.findAny()
					.orElseGet(() -> editation.createField(EmptyFieldCreation.to(sourceTopfield.getType().getMarcId(), sourceTopfield.getRepetition())));
		}
		editation.copyTopfield(targetTopfield, sourceTopfield);
	}

	private void addField(RecordEditation editation, Field<?, ?> sourceTopfield) {
		List<EditedField> sameNumberTargetTopfields = editation.getFields(By.typeId(sourceTopfield.getType().getMarcId()));
		// The source topfield is appended only when no target topfield of the same type already
		// holds the same value, so such a value is not added twice.
		if (!FieldHelper.anyFieldContainsSameValue(sameNumberTargetTopfields, sourceTopfield)) {
			EditedField targetTopfield = editation.createField(EmptyFieldCreation.toEnd(sourceTopfield.getType().getMarcId()));
			editation.copyTopfield(targetTopfield, sourceTopfield);
		}
	}
}
