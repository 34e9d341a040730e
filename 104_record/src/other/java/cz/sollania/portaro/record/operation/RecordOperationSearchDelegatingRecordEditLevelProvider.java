/*
 * Works out a record's edit level from its operation history. It searches the record's operations
 * of a fixed set of type ids, sorted by operation date, and keeps only the first hit. It then
 * loads that operation's full user and returns the lowest edit level among that user's editor
 * accounts. When no such operation exists, or the user has no editor accounts, EditLevel.WORST is
 * returned.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.beans.ConstructorProperties;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PUBLIC, onConstructor_ = @ConstructorProperties({"recordOperationSearchLoader", "recordOperationTypeLoader", "userLoader"}))
public class RecordOperationSearchDelegatingRecordEditLevelProvider implements RecordEditLevelProvider {

    // Operation type ids that count toward the edit level. Each one is loaded through
    // recordOperationTypeLoader on every lookup before it becomes a search parameter.
    private static final List<Integer> USED_OPERATION_TYPE_IDS = List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 21, 23, 24, 25);

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, RecordOperation> recordOperationSearchLoader;
    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public EditLevel getRecordEditLevel(Record record) {
        return getRecordEditLevelOpt(record).orElse(EditLevel.WORST);
    }

    private Optional<EditLevel> getRecordEditLevelOpt(Record record) {
        // Range.forSingle asks for one result, so the sorting on operation date decides which
        // operation is used.
        List<RecordOperation> operations = recordOperationSearchLoader.getContent(
                Range.forSingle(),
                StaticParamsModifier.of(
                        RecordConstants.SearchParams.OPERATION_TYPE, ListUtil.convert(USED_OPERATION_TYPE_IDS, recordOperationTypeLoader::getById),
                        RecordConstants.SearchParams.RECORD, List.of(record.getId()),
                        CoreSearchParams.SORTING, Sorting.ofDefaultMessage(RecordConstants.SearchParams.OPERATION_DATE.getName(), false)
                )
        );
        if (operations.isEmpty()) {
            return Optional.empty();
        }
        // The operation carries only a BasicUser, and userLoader expands it to a User so that its
        // editor accounts are available.
        User user = userLoader.getUser(operations.get(0).getUser());
        // min by EditLevel.getValue picks the smallest value: for accounts with values 3 and 1,
        // the level valued 1 is returned. An empty account list gives an empty Optional.
        return user.getEditorAccounts().stream().map(EditorAccount::getEditLevel).min(Comparator.comparing(EditLevel::getValue));
    }
}
