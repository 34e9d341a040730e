/*
 * Runs a user sync command through each registered synchronizer in turn. It logs each one's bulk
 * result, then merges all their items into one bulk result. The list of synchronizers starts empty
 * and is filled only through add.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class CompositeForeignSystemUserSynchronizer<E extends LabeledIdentified<?>> implements ForeignSystemUserSynchronizer<E> {

    @NonNull
    private final Collection<ForeignSystemUserSynchronizer<E>> synchronizers = new ArrayList<>();

    @Override
    public BulkSyncResult<E> synchronizeUser(@NonNull ConcreteUserSyncCommand command, UserAuthentication currentAuth) {
        // The results keep the order in which the synchronizers were added.
        List<BulkSyncResult<E>> results = ListUtil.convert(
                synchronizers,
                synchronizer -> synchronizer.synchronizeUser(command, currentAuth)
        );
        // Each result is logged before merging, so the log shows which items came from which
        // synchronizer.
        results.forEach(report -> log.info(report.toString()));
        return BulkSyncResult.ofMerged(results);
    }

    public void add(ForeignSystemUserSynchronizer<E> synchronizer) {
        synchronizers.add(synchronizer);
    }
}
