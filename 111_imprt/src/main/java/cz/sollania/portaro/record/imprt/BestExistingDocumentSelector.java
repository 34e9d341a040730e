package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.imprt.result.EventMultipleFondLog;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class BestExistingDocumentSelector {

    private final @NonNull Eventer eventer;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull Provider<@NonNull Fond> prioritizedFondProvider;


    /**
     * With more than one match, the problem is recorded as an event and the result is the first
     * record whose fond equals the prioritized fond, or the first record when none is in it.
     * With zero or one record, the first element or empty is returned.
     */
    public Optional<Record> getBestRecord(List<Record> records, Department ctx) {
        if(records.size() > 1) {
            eventer.save("import-external-record-problem", authenticationHolder.getCurrentAuth(), ctx, getMultipleFondsLog(records));
            log.info("Multiple records found {}", getMultipleFondsLog(records));
            // The prioritized fond is fetched again for each record compared.
            return records.stream().filter(r -> r.getFond().equals(prioritizedFondProvider.get())).findFirst().or(() -> Optional.of(records.getFirst()));
        }
        return ListUtil.firstOrEmptyOptional(records);
    }

    /**
     * Expects at least one record, since the name comes from the first one.
     */
    private static EventMultipleFondLog getMultipleFondsLog(@NonNull List<Record> records) {
        var fonds = ListUtil.convert(records, Record::getFond);
        var recordIds = ListUtil.convert(records, BasicIdentified::getId);
        return new EventMultipleFondLog(
                records.getFirst().getName(),
                recordIds,
                fonds,
                "Following recordIds are available in following fonds, first of both was used."
        );
    }

}
