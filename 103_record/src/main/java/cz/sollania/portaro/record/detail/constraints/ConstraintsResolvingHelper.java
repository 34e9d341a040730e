/*
 * Gives constraint resolvers three services: loading a record by its id and fond, choosing the
 * search field for a field type and subject, and running a record search built from restriction
 * constraints. It holds the record being edited, so that any resolver asking for that record's id
 * and fond gets that same instance instead of a copy from the loader. Resolvers receive this
 * helper as an argument and call it while they resolve.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.SearchingContextualRecordLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Restriction;

import jakarta.ws.rs.NotSupportedException;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConstraintsResolvingHelper {

    @NonNull
    private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    @NonNull
    private final SearchingContextualRecordLoader<cz.sollania.portaro.record.Record> searchingContextualDetailedRecordLoader;
    @NonNull
    private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    /**
     * Returned in place of a loaded record whenever its id and fond pair equals the requested one.
     */
    @NonNull
    private final cz.sollania.portaro.record.Record currentEditedRecord;

    @NonNull
    public cz.sollania.portaro.record.Record loadDetailedRecord(RecordIdFondPair recordId) {
        // prefer the record currently being edited over the loaded one
        if (currentEditedRecord.idFondPair().equals(recordId)) {
            return currentEditedRecord;
        }
        // Only the UUID inside the pair is passed on, so the fond part plays no role in the
        // lookup.
        return recordLoader.getById(recordId.id().id());
    }

    @NonNull
    public FieldTypeSearchField fieldTypeToSearch(FieldTypeId fieldTypeId, FieldTypeSearchField.Subject subject) {
        FieldTypeSearchField field;
        switch (subject) {
            case VALUE -> {
                field = FieldTypeSearchField.loadOfValue(fieldTypeId, fieldTypeSearchFieldLoader);
            }
            case LINK -> {
                field = FieldTypeSearchField.loadOfLink(fieldTypeId, fieldTypeSearchFieldLoader);
            }
            case ORIGIN -> {
                field = FieldTypeSearchField.loadOfOrigin(fieldTypeId, fieldTypeSearchFieldLoader);
            }
            case SORT -> throw new NotSupportedException("Load by sort subject is not supported");
            default -> throw new MatchException(null, null);
        }
        return field;
    }

    public @NonNull List<cz.sollania.portaro.record.Record> searchRecordsByConstraints(@NonNull Department ctx, Fond searchedRecordsRootFond, Stream<RestrictionConstraint> restrictionConstraints) {
        // Items of every constraint's restriction are flattened into one list and then wrapped in
        // a single Conjunction. For example, two constraints with two and one items give one
        // conjunction of three items.
        List<Restriction<? extends FieldTypeSearchField>> restrictConstrainsItems = restrictionConstraints
                .flatMap(restrictionConstraint -> restrictionConstraint.restriction().getItems().stream())
                .toList();

        // The search is limited to the given root fond and runs for the given department.
        return searchingContextualDetailedRecordLoader.getOn(
                StaticParamsModifier.of(
                        RecordConstants.SearchParams.ROOT_FOND, List.of(searchedRecordsRootFond),
                        RecordConstants.SearchParams.RECORD_FIELD_VALUE_RESTRICTION, new Conjunction(restrictConstrainsItems)
                ),
                ctx
        );
    }

}
