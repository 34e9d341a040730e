package cz.sollania.portaro.ext.synchronizer.result;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Outcome of syncing one item on one department; item is present only for success, notSyncedItem
 * for skipped or failed.
 */
public record ItemSyncResult<E>(@NonNull Department ctx,
                                @NonNull Optional<E> item,
                                @NonNull Optional<LabeledIdentified<?>> notSyncedItem,
                                @NonNull Optional<Exception> exception,
                                @NonNull SyncWay way,
                                @Nullable String note
                                ) {

    public static <E> ItemSyncResult<E> success(@NonNull Department department, @NonNull E item, @NonNull SyncWay way, @Nullable String note) {
        return new ItemSyncResult<>(department, Optional.of(item), Optional.empty(), Optional.empty(), way, note);
    }

    public static <E> ItemSyncResult<E> skipped(@NonNull Department ctx, @NonNull LabeledIdentified<?> notSyncedItem) {
        return new ItemSyncResult<>(ctx, Optional.empty(), Optional.of(notSyncedItem), Optional.empty(), SyncWay.SKIP, null);
    }

    /**
     * A failure is recorded with way SKIP, so it differs from a plain skip only by the present
     * exception.
     */
    public static <E> ItemSyncResult<E> failed(@NonNull Department ctx, @NonNull LabeledIdentified<?> failedItem, @NonNull Exception e) {
        return new ItemSyncResult<>(ctx, Optional.empty(), Optional.of(failedItem), Optional.of(e), SyncWay.SKIP, null);
    }
}
