/*
 * Carries a record UUID plus an optional last-update instant, built through two factories, so
 * callers reading the date must handle null.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

public class UpdatedRecordId extends BasicIdentified<UUID> implements Identified<UUID> {

    /**
     * Null only when built by ofUnknownUpdateDate, because ofKnownUpdateDate rejects a null date.
     */
    @Getter @Nullable
    private final Instant updateDate;

    private UpdatedRecordId(@NonNull UUID id, @Nullable Instant updateDate) {
        super(id);
        this.updateDate = updateDate;
    }

    public static UpdatedRecordId ofKnownUpdateDate(@NonNull UUID id, @NonNull Instant updateDate) {
        return new UpdatedRecordId(id, updateDate);
    }

    public static UpdatedRecordId ofUnknownUpdateDate(@NonNull UUID id) {
        return new UpdatedRecordId(id, null);
    }
}
