/*
 * Deletes every holding of one record within the subtree rooted at the command's department. It
 * first refuses to act if any ancestor department of that root holds the record. It then loads the
 * holdings under the root, wraps each in its own deletion command and passes them one by one to
 * the injected deleter.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

import static cz.sollania.portaro.hierarchy.HierarchyLoadScope.ANCESTORS_ONLY;

@RequiredArgsConstructor
public class RecordHoldingsSubtreeDeleter implements Deleter<RecordHoldingsSubtreeDeletionCommand> {

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;
    @NonNull
    private final Deleter<RecordHoldingDeletionCommand> recordHoldingDeleter;

    @Override
    public void delete(RecordHoldingsSubtreeDeletionCommand command) {
        // With the ANCESTORS_ONLY scope this is the parent chain of ctx. Any holding found there
        // makes Spring's Assert throw IllegalArgumentException before anything is deleted.
        var parentChainDepartments = departmentAccessor.getAllByScope(command.ctx(), ANCESTORS_ONLY);
        var holdingsInParentChain = recordHoldingLoader.getAllByRecordIdsAndDepartments(List.of(command.record().getId()), parentChainDepartments);
        Assert.isTrue(
                holdingsInParentChain.isEmpty(),
                () -> "Can not delete holdings of %s in subtree of %s because there are holdings in parent departments".formatted(command.record(), command.ctx())
        );

        // Holdings are deleted one at a time, so a failure in one deletion stops the stream and
        // leaves the later holdings untouched.
        List<RecordHolding> holdings = recordHoldingLoader.getAllByRecordIdAndRootDepartment(command.record().getId(), command.ctx());
        holdings.stream()
                .map(holding -> createHoldingDeletionCommand(holding, command.ctx(), command.auth()))
                .forEach(recordHoldingDeleter::delete);
    }

    private RecordHoldingDeletionCommand createHoldingDeletionCommand(RecordHolding recordHolding, Department ctx, UserAuthentication auth) {
        // Every holding gets the same fixed four boolean flags, whose meaning is set by the
        // RecordHoldingDeletionCommand constructor.
        return new RecordHoldingDeletionCommand(recordHolding, ctx, auth, true, false, true, true);
    }
}
