/*
 * Represents one imported worker as an identified record whose id is a sync id built from the
 * worker's element id. mapNewUser drives the whole conversion. It builds WorkerData from the
 * response, reads that data's last division id and turns it into a Department through the caller's
 * mapper. It then wraps an optional existing record id and stamps the import start time. Equality
 * and hashing use the id alone, not the record components.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinWorkerResponse;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
public record SutinUser(
        @NonNull String id,
        @NonNull String elementId,
        @NonNull Department currentDivision,
        Optional<UUID> recordId,
        @NonNull WorkerData workerData,
        @NonNull Instant importStateTimestamp
) implements IdentifiedRecord<String> {

    /**
     * divisionMapper is applied exactly once per call, and recordId may be null for a worker that
     * has no stored record yet.
     */
    public static SutinUser mapNewUser(@NonNull SutinWorkerResponse worker, @Nullable UUID recordId,
                                       @NonNull Function<@NonNull String, @NonNull Department> divisionMapper,
                                       @NonNull Instant importStartTimestamp,
                                       @NonNull SutinDateUtils sutinDateUtils) {
        log.info("Processing employee: {}", worker.elementId());
        // Any failure in WorkerData.fromDto, such as a missing active person or job, propagates
        // out of this method before the division is mapped.
        final WorkerData workerData = WorkerData.fromDto(worker, sutinDateUtils);
        final String divId = workerData.lastDivisionId();
        log.info("Employee {} assigned to division: {}", worker.elementId(), divId);
        // requireNonNull fails fast with a NullPointerException if the worker data carries no
        // division id, so the mapper never receives null.
        final Department division = divisionMapper.apply(Objects.requireNonNull(divId));
        // The sync id uses the "sutin" prefix and the element id with a null middle part, so the
        // same worker always gets the same id across imports. A null recordId becomes
        // Optional.empty.
        return new SutinUser(
                Objects.requireNonNull(SyncUtil.composeSyncId("sutin",
                        null, worker.elementId())),
                worker.elementId(),
                division,
                Optional.ofNullable(recordId),
                workerData,
                importStartTimestamp
        );
    }

    /**
     * Overrides the record's component-wise equality, so two SutinUser instances are compared
     * through ObjectUtil.equalsIdentified against the SutinUser class rather than field by field.
     */
    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, SutinUser.class);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, consistent with identity-based equality; two users with the same id
        // but different worker data share a hash.
        return this.getId().hashCode();
    }

}
