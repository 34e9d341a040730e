package cz.sollania.portaro.commons.sync;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public class SyncUtil {

    /**
     * Parts are joined as they are and never escaped, so a hyphen inside a prefix or id makes the
     * composed id ambiguous.
     */
    public static final String SYNC_ID_DELIMITER = "-";

    /**
     * Složí synchronizační id pro každé z daných externích id (s prefixem synchronizeru a případným ctxPrefixem)
     */
    public static List<String> composeSyncIds(
            final @NonNull String synchronizerPrefix,
            final @Nullable String ctxPrefix,
            final @NonNull List<String> ids) {
        return ListUtil.convert(ids, id -> SyncUtil.composeSyncId(synchronizerPrefix, ctxPrefix, id));
    }

    /**
     * Složí synchronizační id z prefixu synchronizeru, případného ctxPrefixu a externího id
     */
    public static String composeSyncId(
            final @NonNull String synchronizerPrefix,
            final @Nullable String ctxPrefix,
            final @NonNull String id) {
        // With no context prefix the result has two parts instead of three, for example "syn" and
        // "42" give "syn-42".
        if (ctxPrefix == null) {
            return SyncUtil.composeSyncId(synchronizerPrefix, id);
        } else {
            // Example: "syn", "ctx" and "42" give "syn-ctx-42", which equals
            // composeSyncPrefix("syn", "ctx") followed by "-42".
            return String.join(SYNC_ID_DELIMITER, synchronizerPrefix, ctxPrefix, id);
        }
    }

    /**
     * Složí synchronizační id z prefixu synchronizeru a externího id (bez ctxPrefixu)
     */
    public static String composeSyncId(final @NonNull String synchronizerPrefix, final @NonNull String id) {
        return String.join(SYNC_ID_DELIMITER, synchronizerPrefix, id);
    }

    /**
     * Složí synchronizační prefix z fixního prefixu synchronizeru a sub-prefixu konkrétní instance
     */
    public static String composeSyncPrefix(final @NonNull String synchronizerPrefix, final @NonNull String ctxPrefix) {
        // Uses the same delimiter as composeSyncId, so ids composed with a context start with this
        // prefix plus the delimiter.
        return String.join(SyncUtil.SYNC_ID_DELIMITER, synchronizerPrefix, ctxPrefix);
    }

}
