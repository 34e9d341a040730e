/*
 * Records how syncing one item in one department ended: either the synced item and the way it was
 * resolved, or the item that was not synced, plus the exception that stopped it when one did.
 */
package cz.sollania.portaro.ext.synchronizer.result;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Through the factories, item and notSyncedItem are never both present, and only success can set a
 * note.
 */
public record ItemSyncResult<E, F>(@NonNull Department ctx,
                                @NonNull Optional<E> item,
                                @NonNull Optional<F> notSyncedItem,
                                @NonNull Optional<Exception> exception,
                                @NonNull SyncResolveMode way,
                                @Nullable String note
                                ) {

    /**
     * The not-synced and exception slots stay empty, so F is left for the caller to choose.
     */
    public static <E, F> ItemSyncResult<E, F> success(@NonNull Department department, @NonNull E item, @NonNull SyncResolveMode way, @Nullable String note) {
        return new ItemSyncResult<>(department, Optional.of(item), Optional.empty(), Optional.empty(), way, note);
    }

    /**
     * A plain skip has no exception and no note.
     */
    public static <E, F> ItemSyncResult<E, F> skipped(@NonNull Department ctx, @NonNull F notSyncedItem) {
        return new ItemSyncResult<>(ctx, Optional.empty(), Optional.of(notSyncedItem), Optional.empty(), SyncResolveMode.SKIPPED, null);
    }

    /**
     * A failure is recorded with way SKIPPED, so it differs from a plain skip only by the present
     * exception.
     */
    public static <E, F> ItemSyncResult<E, F> failed(@NonNull Department ctx, @NonNull F failedItem, @NonNull Exception e) {
        return new ItemSyncResult<>(ctx, Optional.empty(), Optional.of(failedItem), Optional.of(e), SyncResolveMode.SKIPPED, null);
    }
}
