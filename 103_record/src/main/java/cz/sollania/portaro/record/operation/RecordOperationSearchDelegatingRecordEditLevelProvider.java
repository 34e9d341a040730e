/*
 * Derives a record's edit level from the user behind its most recent operation of selected types.
 * A single-item search sorted by operation date descending, filtered by the record id and the
 * listed operation types, yields the latest such operation. The operation's basic user is loaded
 * as a full User, and the edit level with the lowest numeric value among that user's editor
 * accounts is returned. getRecordEditLevel falls back to EditLevel.WORST when no matching
 * operation exists or when the user has no editor accounts, because min over an empty stream gives
 * an empty Optional.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.operation.RecordOperationType.*;

@RequiredArgsConstructor
public class RecordOperationSearchDelegatingRecordEditLevelProvider implements RecordEditLevelProvider {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordOperation> recordOperationSearchLoader;
    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final UserByBasicUserLoader userLoader;

    /**
     * Used RecordOperationTypes for search of latest valid {@link cz.sollania.portaro.user.BasicUser} performing said operation.<br>
     * Found BasicUser then returns {@link cz.sollania.portaro.user.User} and provides actual data of {@link cz.sollania.portaro.user.role.editor.EditLevel}
     */
    private static final List<Integer> USED_OPERATION_TYPE_IDS = List.of(
            ID_CREATION,
            ID_EDITATION,
            ID_DOCUMENT_DISCARDION,
            ID_STATUS_CHANGE_TO_FINISHED_CATALOGING,
            ID_BULK_EDITATION,
            ID_MERGING,
            ID_IMPORT,
            ID_DELETION,
            ID_AUTHORITY_CREATION_OF_DOCUMENT,
            ID_RESTORATION,
            ID_PUBLICATION_BY_WEB,
            ID_UNBLOCK_EDITATION,
            ID_AUTHORITY_SENT_TO_NATIONAL_AUTHORITIES,
            ID_CREATION_BY_CI,
            ID_EDITATION_BY_CI
    );

    @Override
    public EditLevel getRecordEditLevel(final Record record) {
        return getRecordEditLevelOpt(record).orElse(EditLevel.WORST);
    }

    private Optional<EditLevel> getRecordEditLevelOpt(final Record record) {
        // A one-item page combined with a descending date sort returns just the latest matching
        // operation.
        final List<RecordOperation> content = recordOperationSearchLoader.getPage(
                RangePaging.forSingle(),
                SortingItem.ofSimpleDesc(RecordConstants.SearchParams.OPERATION_DATE.getName()),
                MapBackedParams.build(StaticParamsModifier.of(
                        RecordConstants.SearchParams.OPERATION_TYPE,
                        ListUtil.convert(USED_OPERATION_TYPE_IDS, recordOperationTypeLoader::getById),
                        RecordConstants.SearchParams.RECORD,
                        List.of(record.getId())
                ))
        ).getItems();

        // No qualifying operation for this record, so the caller falls back to EditLevel.WORST.
        if (content.isEmpty()) {
            return Optional.empty();
        }

        final RecordOperation latestValidRecordOperation = content.getFirst();
        final User user = userLoader.getUser(latestValidRecordOperation.getUser());

        // Compares levels by getValue and keeps the smallest; for accounts with values 3 and 5,
        // the level with value 3 is returned.
        return user.getEditorAccounts().stream()
                .map(EditorAccount::getEditLevel)
                .min(Comparator.comparing(EditLevel::getValue));
    }

}
