/*
 * Wraps another provider of fonded field type settings and inserts a virtual setting for each
 * complex refholder that has subfield settings in a fond but no setting of its own there. The
 * virtual setting merges all sibling subfields that point to the same refholder: it takes the
 * better display type, the stricter requirement and the lowest order. getAll walks the delegate's
 * list once, in its order, and conditionallyAddRefholder appends to the shared output list.
 * Subfields placed under a virtual refholder get their order raised by one.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class RefholdersAddingFondedFieldTypeEntityLoader
        implements AllValuesProvider<FondedFieldTypeEntity> {

    @NonNull
    private final AllValuesProvider<FondedFieldTypeEntity> delegate;

    @NonNull
    private final FieldTypeLoader fieldTypeLoader;

    @Override
    public List<FondedFieldTypeEntity> getAll() {
        // originalEntities is only searched for refholders and siblings, while enhancedEntities is
        // the output that each call fills in place.
        List<FondedFieldTypeEntity> originalEntities = this.delegate.getAll();
        List<FondedFieldTypeEntity> enhancedEntities = new ArrayList<>();
        for (FondedFieldTypeEntity originalEntity : originalEntities) {
            conditionallyAddRefholder(originalEntity, enhancedEntities, originalEntities);
        }

        return enhancedEntities;
    }

    private void conditionallyAddRefholder(FondedFieldTypeEntity originalEntity, List<FondedFieldTypeEntity> enhancedEntities, List<FondedFieldTypeEntity> originalEntities) {
        FieldType<?> fieldType = this.fieldTypeLoader.getById(originalEntity.fieldTypeId());
        Optional<FieldTypeId> complexRefholder = FieldType.getComplexRefholderOf(fieldType);
        // Entities whose field type has no complex refholder pass through unchanged.
        if (complexRefholder.isEmpty()) {

            enhancedEntities.add(originalEntity);
            return;
        }

        Integer fondId = originalEntity.fondId();
        // Looks for a setting of the refholder itself in the same fond, because a real setting
        // makes a virtual one unnecessary.
        Optional<? extends FondedFieldTypeEntity> existingRefholder = findExistingRefholder(originalEntities, complexRefholder.get(), fondId);
        if (existingRefholder.isPresent()) {

            // The delegate lists the existing refholder itself, so only the subfield is added.
            enhancedEntities.add(originalEntity);
            return;
        }

        // Siblings come from the delegate's unmodified list, so every sibling of one refholder
        // gets the same inputs; an empty sibling list would make the combining helpers throw
        // NoSuchElementException from orElseThrow.
        List<FondedFieldTypeEntity> allComplexSiblings = getAllComplexSiblings(originalEntities, complexRefholder.get(), fondId, originalEntity.fieldTypeId());
        FondedFieldTypeEntity refholderVirtualEntity = createVirtualRefholder(allComplexSiblings, fondId, complexRefholder.get());

        // This relies on FondedFieldTypeEntity equality: each sibling builds an equal virtual
        // entity, so only the first sibling processed adds it and later ones find it already
        // present.
        if (!enhancedEntities.contains(refholderVirtualEntity)) {

            enhancedEntities.add(refholderVirtualEntity);
        }

        // move original subfield behind parent
        originalEntity = originalEntity.withOrder(originalEntity.order() + 1);
        enhancedEntities.add(originalEntity);
    }

    @NonNull
    private Optional<? extends FondedFieldTypeEntity> findExistingRefholder(List<FondedFieldTypeEntity> originalEntities, FieldTypeId complexRefholder, @NonNull Integer fondId) {
        return ListUtil.findSingleMatching(
                originalEntities,
                entity -> entity.fondId().equals(fondId) && entity.fieldTypeId().equals(complexRefholder),
                FondedFieldTypeEntity.class,
                "complex refholder for fond " + fondId);
    }

    @NonNull
    private List<FondedFieldTypeEntity> getAllComplexSiblings(List<FondedFieldTypeEntity> originalEntities, FieldTypeId complexRefholder, @NonNull Integer fondId, @NonNull FieldTypeId fieldTypeId) {
        return ListUtil.filter(originalEntities, entity -> {
            // A candidate must be in the same fond and be a sibling of the current type, and it is
            // kept only if its own field type resolves to the same complex refholder.
            if (entity.fondId().equals(fondId) &&
                    entity.fieldTypeId().isSiblingWith(fieldTypeId)) {

                FieldType<?> entityFieldType = this.fieldTypeLoader.getById(entity.fieldTypeId());
                Optional<FieldTypeId> complexRefholderOfEntity = FieldType.getComplexRefholderOf(entityFieldType);

                return complexRefholderOfEntity.isPresent() &&
                        complexRefholderOfEntity.get().equals(complexRefholder);
            } else {
                return false;
            }
        });
    }

    /**
     * The virtual refholder carries no force-search subjects.
     */
    private FondedFieldTypeEntity createVirtualRefholder(@NotEmpty List<FondedFieldTypeEntity> allComplexSiblings, @NonNull Integer fondId, FieldTypeId fieldTypeId) {
        return new FondedFieldTypeEntity(
                fondId,
                fieldTypeId,
                combineDisplayType(allComplexSiblings),
                combineRequirementType(allComplexSiblings),
                getMinOrder(allComplexSiblings),
                List.of()
        );
    }

    /**
     * reduce folds the siblings pairwise with pickBetter; orElseThrow can only fire on an empty
     * list.
     */
    private static @NonNull FieldDisplayType combineDisplayType(@NotEmpty List<FondedFieldTypeEntity> allComplexSiblings) {
        return allComplexSiblings
                .stream()
                .map(FondedFieldTypeEntity::fieldDisplayType)
                .reduce(FieldDisplayType::pickBetter)
                .orElseThrow();
    }

    private static @NonNull FieldRequirementType combineRequirementType(@NotEmpty List<FondedFieldTypeEntity> allComplexSiblings) {
        return allComplexSiblings
                .stream()
                .map(FondedFieldTypeEntity::fieldRequirementType)
                .reduce(FieldRequirementType::pickStricter)
                .orElseThrow();
    }

    /**
     * The lowest sibling order, so the refholder sorts before any of its subfields.
     */
    private static @NonNull Integer getMinOrder(@NotEmpty List<FondedFieldTypeEntity> allComplexSiblings) {
        return allComplexSiblings
                .stream()
                .map(FondedFieldTypeEntity::order)
                .min(Integer::compare)
                .orElseThrow();
    }
}
