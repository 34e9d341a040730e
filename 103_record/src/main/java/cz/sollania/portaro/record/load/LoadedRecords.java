package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordRootId;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.RecordSpecsAccumulator;
import cz.sollania.portaro.record.detail.value.AbsentDataFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import jakarta.validation.constraints.NotEmpty;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Generated;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoadedRecords {

	private static final Logger log = LoggerFactory.getLogger(LoadedRecords.class);
	@NonNull
	private final Map<RecordIdFondPair, Fieldgroups> records;

	/**
	 * Pole s odkazem na zaznam, indexovana podle ID ciloveho zaznamu
	 */
	@NonNull
	private final Map<RecordIdentifier, Set<Field<?>>> targetRecordFieldsMap;

	@NonNull
	private final FieldTypesByFondLoader fieldTypesByFondLoader;

	@NonNull
	private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

	public static LoadedRecords empty(@NonNull FieldTypesByFondLoader fieldTypesByFondLoader, @NonNull RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver) {
		return new LoadedRecords(new HashMap<>(), new HashMap<>(), fieldTypesByFondLoader, recordEntryFieldTypeIdResolver);
	}

	public void addPrimary(@NonNull RecordIdFondPair recordIdFondPair) {
		if (records.containsKey(recordIdFondPair)) {
			throw new IllegalStateException("Record %s is already present in loadedRecords".formatted(recordIdFondPair.id()));
		}

		List<EditableFieldType<?>> recordFieldTypes = fieldTypesByFondLoader.getTopfieldTypesByFond(recordIdFondPair.fond());
		records.put(recordIdFondPair, createMasterRecord(recordIdFondPair, recordFieldTypes));
	}

	public void addLoadedFields(@NonNull Collection<Field<?>> fields) {
		Map<RecordIdFondPair, List<Field<?>>> groupedFieldsByRecordId = fields.stream().collect(Collectors.groupingBy(Field::getRecordIdFondPair));

		for (Map.Entry<RecordIdFondPair, List<Field<?>>> recordIdentifierListEntry : groupedFieldsByRecordId.entrySet()) {
			RecordIdFondPair recordIdentifier = recordIdentifierListEntry.getKey();
			Fieldgroups loadedRecord = findRecordOrCreateEmptySlave(recordIdentifier);

			List<Field<?>> fieldsOfRecord = recordIdentifierListEntry.getValue();
			loadedRecord.addFields(fieldsOfRecord);
		}

		//prepare map of all fields with link target

		new SimpleFieldContainer(fields).deepStreamFields()
				.filter(Field::hasRecordLink)
				.forEach(field -> {
					RecordIdentifier key = field.getExistingRecordLink().id();
					Set<Field<?>> set = targetRecordFieldsMap.computeIfAbsent(key, recordIdentifier -> new HashSet<>());
					set.add(field);
				});
	}



	private static Fieldgroups createMasterRecord(@NonNull RecordIdFondPair recordIdFondPair, @NonNull List<EditableFieldType<?>> recordFieldTypes) {
		Fieldgroups fieldgroups = Fieldgroups.create(recordIdFondPair, RecordRootId.of(recordIdFondPair), recordFieldTypes, Fieldgroups.Ordering.NUMERICALLY_COMPATIBLE_ORDER);
		fieldgroups.createFieldgroupsForGeneratedFields();

		fieldgroups.addExtraSpecs(RecordSpecSet.of(RecordSpec.ofWholeRecord(recordIdFondPair)));
		return fieldgroups;
	}

	private static Fieldgroups createEmptySlaveRecord(@NonNull RecordIdFondPair recordIdFondPair) {
		return Fieldgroups.create(recordIdFondPair, RecordRootId.of(recordIdFondPair), List.of(), Fieldgroups.Ordering.NUMERICALLY_COMPATIBLE_ORDER);
	}


	/**
	 * Podle search specs aktualizuje vsechny nactene zaznamy a vrati specs, ktere je potreba nacist v dalsim kole
	 */
	public RecordSpecSet updateLoadedAndGetNextSpecs(@NonNull RecordSpecSet searchedSpecs) {
		RecordSpecsAccumulator result = RecordSpecsAccumulator.ofEmpty();

		for (Fieldgroups requiredRecord : List.copyOf(this.records.values())) {
			try {
				result.addAll(requiredRecord.updateLoadedAndGetNextSpecs(this, searchedSpecs));
			} catch (Exception e) {
				//pridame kontext k chybe, kde se vznikla
				throw new DataAccessException("Error filling record " + requiredRecord.id().recordIdFondPair().id().id() + " (fond " + requiredRecord.id().recordIdFondPair().fond().getId() + "): " + e.getMessage(), requiredRecord.id().recordIdFondPair().id().id().toString(), e);
			}
		}

		return result.buildRecordSpecSet();
	}

	public Optional<? extends FieldSlot<?, ?>> findSingleByRecordFieldId(@NonNull RecordIdFondPair recordIdFondPair, @NonNull RecordFieldId recordFieldId) {
		Optional<Fieldgroups> record = findRecord(recordIdFondPair);

		if (record.isEmpty()) {
			return Optional.empty();
		}

		return record.get().findSingleByFieldId(recordFieldId);
	}

	public Stream<? extends FieldSlot<?, ?>> streamAllByRecordFieldgroupId(@NonNull RecordIdFondPair recordIdFondPair, @NonNull RecordFieldgroupId recordFieldgroupId) {
		Optional<Fieldgroups> record = findRecord(recordIdFondPair);

		if (record.isEmpty()) {
			return Stream.empty();
		}

		return record.get().streamAllByFieldgroupId(recordFieldgroupId);
	}

	public Stream<? extends Fieldgroup<?, ?>> streamFieldgroupsByFieldTypeId(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldTypeId fieldTypeId) {
		Optional<Fieldgroups> record = findRecord(recordIdFondPair);

		if (record.isEmpty()) {
			return Stream.empty();
		}

		return record.get().streamFieldgroupsByFieldTypeId(fieldTypeId);
	}

	//noinspection ConstantConditions
	@NotEmpty
	public Stream<Fieldgroup<?, ?>> streamFieldgroupsByFieldTypeIdOrCreateStructure(@NonNull RecordIdFondPair recordIdFondPair, @NonNull FieldTypeId fieldTypeId) {
		List<Fieldgroup<?, ?>> existingFieldgroups = streamFieldgroupsByFieldTypeId(recordIdFondPair, fieldTypeId) //pokud existuji, pouzij tyto
				.collect(Collectors.toUnmodifiableList());
		if (!existingFieldgroups.isEmpty()) {
			return existingFieldgroups.stream();
		}

		//jinak vytvor "noveVykladanou" strukturu
		Fieldgroups fieldgroups = findRecordOrCreateEmptySlave(recordIdFondPair); //a najdi, kam ji vlozit...
		Fieldgroup<?, ?> segmentFieldgroup = null;
		for (FieldTypeId segmentFieldTypeId : fieldTypeId.asSegments()) {
			Optional<Fieldgroup<?, ?>> fieldgroupOpt = fieldgroups.find(segmentFieldTypeId); //existuje?
			if (fieldgroupOpt.isPresent()) {
				segmentFieldgroup = fieldgroupOpt.get(); //pouzij
			} else {
				EditableFieldType<?> segmentFieldType = fieldTypesByFondLoader.findByFondAndId(recordIdFondPair.fond(), segmentFieldTypeId, FieldTypesByFondLoader.WhenMissing.RETURN_EMPTY);
				if (segmentFieldType == null) {
					//typ pole neni ve fondu definovan, strukturu nelze vytvorit
					return Stream.of();
				}
				segmentFieldgroup = fieldgroups.getOrCreateFieldgroup(recordIdFondPair, segmentFieldType); //vytvor
			}

			FieldSlot<?, ?> slot = segmentFieldgroup.findAnySlotOrCreate(); //pro dalsi zanoreni
			fieldgroups = slot.fieldgroups();
		}

		return Stream.of(segmentFieldgroup);
	}

	private Optional<Fieldgroups> findRecord(@NonNull RecordIdFondPair recordIdFondPair) {
		return Optional.ofNullable(records.get(recordIdFondPair));
	}

	private Fieldgroups findRecordOrCreateEmptySlave(@NonNull RecordIdFondPair recordIdFondPair) {
		return records.computeIfAbsent(recordIdFondPair, LoadedRecords::createEmptySlaveRecord);
	}

	public Fieldgroups getRecord(@NonNull RecordIdFondPair recordIdFondPair) {
		return findRecord(recordIdFondPair).orElseThrow(() -> new IllegalStateException("Record %s is not present in loadedRecords".formatted(recordIdFondPair)));
	}

	/**
	 * Vrati pole, ktera odkazuji na dany zaznam
	 */
	public Set<Field<?>> getFieldsWithTarget(@NonNull RecordIdentifier rid) {
		return targetRecordFieldsMap.getOrDefault(rid, Set.of());
	}

	/**
	 * Nastav vazby a vyhodnot poli a pokud nastane chyba z duvodu, ze nejsou dostupna potrebna data, vrat RecordSpec
	 */
	@NonNull
	public <VH extends FieldValue<?, ?>> RecordSpecSet resolveAndGetMissingSpecs(@NonNull RecordSpecSet searchedRecordSpecs, @NonNull ValuableFieldNode<VH> node) {
		FieldNodeEvaluator<VH> nodeEvaluator = new FieldNodeEvaluator<>(this, searchedRecordSpecs, recordEntryFieldTypeIdResolver, node);
		try {
			nodeEvaluator.resolveNodeLink();
		} catch (Exception e) {
			//pridame kontext k chybe, kde se vznikla
			throw new DataAccessException("Error resolving link in " + node.id() + ": " + e.getMessage(), node.id().toString(), e);
		}
		try {
			FormulaEvaluation<?> formulaResult = nodeEvaluator.resolveNodeValue();
			if (formulaResult.result() instanceof AbsentDataFail absentDataFail) {
				return absentDataFail.toSpec();
			} else {
				return RecordSpecSet.ofEmptyUnmodifiable();
			}
		} catch (Exception e) {
			throw new DataAccessException("Error resolving value in " + node.id() + ": " + e.getMessage(), node.id().toString(), e);
		}
	}


	@ConstructorProperties({"records", "targetRecordFieldsMap", "fieldTypesByFondLoader", "recordEntryFieldTypeIdResolver"})
	@Generated
	public LoadedRecords(@NonNull final Map<RecordIdFondPair, Fieldgroups> records, @NonNull final Map<RecordIdentifier, Set<Field<?>>> targetRecordFieldsMap, @NonNull final FieldTypesByFondLoader fieldTypesByFondLoader, @NonNull final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver) {

		this.records = records;
		this.targetRecordFieldsMap = targetRecordFieldsMap;
		this.fieldTypesByFondLoader = fieldTypesByFondLoader;
		this.recordEntryFieldTypeIdResolver = recordEntryFieldTypeIdResolver;
	}

}
