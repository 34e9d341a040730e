/*
 * Builds the in-memory field tree of one or more records from flat field rows. Every record id the
 * rows mention (own record, link target, origin) is first loaded in one batch into a ReconsCache.
 * A first pass then creates one empty topfield per distinct record, field code and field index. A
 * second pass walks each record's rows in order, filling a topfield's value from a control-field
 * row or appending a subfield built from any other row. The shared fieldgroupIndexes map numbers
 * repeated fields of the same group within their parent, starting at 0, and topfields come back in
 * the order their first row appeared.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.ReconsCache;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordRootId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class EntitiesToRecordFieldsConverter implements Function<List<RecordFieldEntity>, List<? extends RecordField>> {

    /**
     * Batch loader turning record UUIDs into record-and-fond pairs; it fills the ReconsCache
     * before any field is built.
     */
    @NonNull private final AllByIdsLoadable<RecordIdFondPair, UUID> recordFondPairsLoader;
    /**
     * Resolves topfield types per fond; subfield types are taken afterwards from the parent
     * field's type, not from this loader.
     */
    @NonNull private final FieldTypesByFondLoader editableFieldTypesByFondLoader;

    @Override
    public List<RecordField> apply(@NonNull List<RecordFieldEntity> recordFieldEntities) {
        // Empty input returns an immutable empty list without calling either loader.
        if(recordFieldEntities.isEmpty()) return List.of();
        Map<RecordFieldgroupId, Integer> fieldgroupIndexes = new HashMap<>();
        ReconsCache reconsCache = ReconsCache.empty();
        List<UUID> partialRecordIds = collectAllNeededRecordIdsToLoad(recordFieldEntities);
        // This single batched load covers every id later read through reconsCache.get, so the
        // lookups in both passes below expect their id to be present already.
        reconsCache.loadAbsents(partialRecordIds, recordFondPairsLoader);
        FieldIndex fieldIndex = new FieldIndex();
        // The first pass must finish before the second, because getExistingTopfieldFor needs the
        // topfield to exist; rows sharing a key reuse the first topfield, so its group index is
        // counted only once.
        for (RecordFieldEntity recordFieldEntity : recordFieldEntities) {
            fieldIndex.createTopfieldFor(recordFieldEntity, reconsCache, fieldgroupIndexes);
        }
        // Grouping keeps each record's rows in input order, so subfield numbering follows that
        // order; the order in which records are visited does not change the numbers, because the
        // counters are keyed per parent field.
        Map<UUID, List<RecordFieldEntity>> recordGroupedEntities = recordFieldEntities.stream().collect(Collectors.groupingBy(RecordFieldEntity::getRecordId));
        for (Map.Entry<UUID, List<RecordFieldEntity>> recordIdentifierListEntry : recordGroupedEntities.entrySet()) {
            ListCutter<RecordFieldEntity> entityCutter = ListCutter.ofLinkedListOf(recordIdentifierListEntry.getValue());
            while(entityCutter.hasRemainingItems()) {
                RecordFieldEntity entity = entityCutter.cutFirst();
                RecordField topfield = fieldIndex.getExistingTopfieldFor(entity);
                // A control-field row carries the topfield's own value instead of adding a
                // subfield.
                if(entity.isControlfield()) {
                    fillTopfieldFromEntity(topfield, entity, reconsCache);
                } else {
                    RecordField subfield = createRecordSubfield(topfield, entity, entityCutter, fieldgroupIndexes, reconsCache);
                    topfield.getSubfields().add(subfield);
                }
            }
        }
        return fieldIndex.findTopfields();
    }

    private class FieldIndex {

        /**
         * Identifies a topfield by record and a top-level field id built from the field code and
         * the row's field index; rows for different subfields of one field share this key.
         */
        private record RecordTopfieldIdKey(@NonNull RecordIdentifier recordIdentifier, @NonNull FieldId fieldId) {

            public static RecordTopfieldIdKey create(RecordFieldEntity recordFieldEntity) {
                return new RecordTopfieldIdKey(RecordIdentifier.of(recordFieldEntity.getRecordId()), FieldId.top(recordFieldEntity.getFieldCode(), recordFieldEntity.getFieldIndex()));
            }
        }

        /**
         * Pairs the code two levels above a subfield type id with the subfield's own code.
         */
        private record VirtualGroupMemberKey(@NonNull String topfieldCode, @NonNull String ssfCode) {

            public static VirtualGroupMemberKey create(FieldTypeId fieldTypeId) {
                String topfieldCode = fieldTypeId.existingParent().existingParent().getCode();
                String ssfCode = fieldTypeId.getCode();
                return new VirtualGroupMemberKey(topfieldCode, ssfCode);
            }

            /**
             * Control-field rows never match; other rows match when both their field code and
             * subfield code equal the key's.
             */
            public boolean matches(@NonNull RecordFieldEntity entity) {
                if(entity.isControlfield()) {
                    return false;
                }
                return topfieldCode.equals(entity.getFieldCode()) && ssfCode.equals(entity.subfieldCode());
            }
        }

        /**
         * The map gives lookup by key, while the list keeps creation order for the result;
         * createTopfieldFor updates both together.
         */
        @NonNull private final Map<RecordTopfieldIdKey, RecordField> topfieldsMap = new HashMap<>();
        @NonNull private final List<RecordField> topfields = new ArrayList<>();

        public RecordField getExistingTopfieldFor(RecordFieldEntity entity) {
            // Throws NullPointerException, naming the row, when no topfield was created for its
            // key.
            return Objects.requireNonNull(topfieldsMap.get(RecordTopfieldIdKey.create(entity)), () -> String.format("Cannot find topfield for %s in indexMap", entity));
        }

        public void createTopfieldFor(RecordFieldEntity entity, @NonNull ReconsCache reconsCache, @NonNull Map<RecordFieldgroupId, Integer> fieldgroupIndexes) {
            topfieldsMap.computeIfAbsent(RecordTopfieldIdKey.create(entity), key -> {
                RecordField newTopfield = createTopfield(entity, reconsCache, fieldgroupIndexes);
                topfields.add(newTopfield);
                return newTopfield;
            });
        }

        @NonNull
        private RecordField createTopfield(RecordFieldEntity entity, @NonNull ReconsCache reconsCache, @NonNull Map<RecordFieldgroupId, Integer> fieldgroupIndexes) {
            FieldTypeId topfieldTypeId = FieldTypeId.top(entity.getFieldCode());
            RecordIdFondPair recordIdFondPair = reconsCache.get(entity.getRecordId());
            EditableFieldType<?> topfieldType = editableFieldTypesByFondLoader.getTopfieldTypeByFondAndIdOrUnknown(recordIdFondPair.fond(), topfieldTypeId);
            RecordFieldgroupId recordFieldgroupId = RecordFieldgroupId.of(RecordRootId.of(recordIdFondPair), topfieldType.getFieldTypeId());
            // Counter per record and resolved field type: the first topfield of a type in a record
            // gets 0 and a second gets 1.
            Integer sameFieldgroupIndex = fieldgroupIndexes.compute(recordFieldgroupId, (id, v) -> v == null ? 0 : v + 1);
            RecordFieldId recordFieldId = recordFieldgroupId.toRecordFieldId(sameFieldgroupIndex);
            // Text, links, origin and source entity start null and are set later by
            // fillTopfieldFromEntity if a control-field row exists; the mutable subfield list is
            // filled in the second pass.
            return new RecordField(entity.getId(), recordFieldId, topfieldType, entity.getFieldIndex(), entity.getLastModificationDate(), new ArrayList<>(), null, null, null, null, null, null);
        }

        public List<RecordField> findTopfields() {
            return topfields;
        }

    }

    private RecordField createRecordSubfield(RecordField parentField, RecordFieldEntity entity, ListCutter<RecordFieldEntity> entityCutter, Map<RecordFieldgroupId, Integer> fieldgroupIndexes, ReconsCache reconsCache) {
        EditableFieldType<?> parentFieldType = parentField.getFieldType();
        String subfieldCode = entity.existingSubfieldCode();
        // The subfield type id is the parent's type id extended by the row's subfield code.
        FieldTypeId fieldTypeId = parentFieldType.getFieldTypeId().sub(subfieldCode);
        EditableFieldType<?> fieldType = parentFieldType.getSubfieldTypeFor(fieldTypeId);
        // Keyed by the parent's record field id, so numbering restarts in each topfield: two
        // subfields a in one field get 0 and 1, and a subfield a in the next repetition gets 0
        // again.
        RecordFieldgroupId recordFieldgroupId = RecordFieldgroupId.of(parentField.getRecordFieldId(), fieldTypeId);
        Integer sameFieldgroupIndex = fieldgroupIndexes.compute(recordFieldgroupId, (id, v) -> v == null ? 0 : v + 1);
        RecordFieldId recordFieldId = recordFieldgroupId.toRecordFieldId(sameFieldgroupIndex);
        RecordField returnValue = createRecordSubfield(fieldType, recordFieldId, entity, reconsCache);
        // When the subfield type is a complex refholder, the link copied from the row is cleared
        // after construction.
        if(FieldType.getComplexRefholderOf(fieldType).isPresent()) {
            // nested field complex
            returnValue.setRecordLink(null);
        }
        return returnValue;
    }

    @NonNull
    private static List<UUID> collectAllNeededRecordIdsToLoad(@NonNull List<RecordFieldEntity> recordFieldEntities) {
        // mapMulti emits the row's record id plus the target and origin ids when non-null;
        // distinct drops repeats while keeping first-seen order.
        return recordFieldEntities.stream().<UUID>mapMulti((entity, consumer) -> {
            consumer.accept(entity.getRecordId());
            if(entity.getTargetRecordId() != null) consumer.accept(entity.getTargetRecordId());
            if(entity.getOriginRecordId() != null) consumer.accept(entity.getOriginRecordId());
        }).distinct().toList();
    }

    private RecordField createRecordSubfield(EditableFieldType<?> fieldType, @NonNull RecordFieldId recordFieldId, RecordFieldEntity recordFieldEntity, ReconsCache reconsCache) {
        // For a stale record link the stored text value is discarded.
        String textValue = recordFieldEntity.isStaleRecordLink() ? null : recordFieldEntity.getTextValue();
        // Subfield rows must carry a subfield index, or requireNonNull throws; target and origin
        // ids are turned into record-and-fond pairs through the cache.
        return new RecordField(
            recordFieldEntity.getId(),
            recordFieldId,
            fieldType,
            Objects.requireNonNull(recordFieldEntity.getSubfieldIndex()),
            recordFieldEntity.getLastModificationDate(),
            new ArrayList<>(),
            textValue,
            recordFieldEntity.getProblem(),
            ObjectUtil.elvis(recordFieldEntity.getTargetRecordId(), reconsCache::get),
            recordFieldEntity.getTextSuffix(),
            ObjectUtil.elvis(recordFieldEntity.getOriginRecordId(), reconsCache::get),
            recordFieldEntity
        );
    }

    /**
     * Copies the control-field row onto its topfield; unlike subfields, the text is kept here even
     * when the row is a stale link.
     */
    private void fillTopfieldFromEntity(RecordField topfield, RecordFieldEntity entity, ReconsCache reconsCache) {
        topfield.setTextValue(entity.getTextValue());
        topfield.setRecordLink(ObjectUtil.elvis(entity.getTargetRecordId(), reconsCache::get));
        topfield.setOriginRecordId(ObjectUtil.elvis(entity.getOriginRecordId(), reconsCache::get));
        topfield.setSourceEntity(entity);
    }

}
