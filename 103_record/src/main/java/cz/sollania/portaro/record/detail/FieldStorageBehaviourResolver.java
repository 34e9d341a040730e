/*
 * Maps each FdefGeneration of a field type to one fixed, shared FieldStorageBehaviour preset, so
 * every field type of the same generation receives the same instance. The presets are static
 * constants built once. The record holds only enums and booleans, so it is immutable, and a caller
 * that wants a variant must use its generated with-methods, which return a new copy. The static
 * getters hand out the same presets to callers that have no generation to resolve.
 */
package cz.sollania.portaro.record.detail;

import lombok.NonNull;

import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.CacheValidity.ALWAYS_VALID;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.CacheValidity.IF_CACHE_ENABLED;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.CacheValidity.NEVER_VALID;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.OriginStrategy.ALWAYS_SELF_ORIGIN;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.OriginStrategy.SELF_ORIGIN_FALLBACK_WHEN_MANY;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldStorage.ALWAYS;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldStorage.NEVER;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldStorage.ONLY_CACHED;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldValueStorage.VALUE_ALWAYS;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldValueStorage.VALUE_NEVER;
import static cz.sollania.portaro.record.detail.FieldStorageBehaviour.RecordFieldValueStorage.VALUE_ONLY_CACHED;

@SuppressWarnings("unused")
public class FieldStorageBehaviourResolver {

    /**
     * Constructor arguments in order: record field storage, value storage, cache validity, self
     * link, origin strategy, store into KATX_1, whole field generated. Here everything is stored
     * and a cached entry is always valid.
     */
    private static final FieldStorageBehaviour PHYSICAL = new FieldStorageBehaviour(
            ALWAYS, VALUE_ALWAYS, ALWAYS_VALID, false, ALWAYS_SELF_ORIGIN, true, false);

    /**
     * Link field with no stored value: only the field record is saved, and the origin falls back
     * to the field's own record when it has more than one.
     */
    private static final FieldStorageBehaviour PHYSICAL_LINK_NO_VALUE = new FieldStorageBehaviour(
            ALWAYS, VALUE_NEVER, ALWAYS_VALID, false, SELF_ORIGIN_FALLBACK_WHEN_MANY, true, false);

    /**
     * The value is saved only when the field cache is enabled, and a cached entry is valid only
     * under that same condition, so the two settings agree.
     */
    private static final FieldStorageBehaviour PHYSICAL_LINK_GENERATED_VALUE = new FieldStorageBehaviour(
            ALWAYS, VALUE_ONLY_CACHED, IF_CACHE_ENABLED, false, SELF_ORIGIN_FALLBACK_WHEN_MANY, true, false);

    /**
     * Identical to PHYSICAL except that the whole field counts as generated.
     */
    private static final FieldStorageBehaviour GENERATED_PHYSICAL = new FieldStorageBehaviour(
            ALWAYS, VALUE_ALWAYS, ALWAYS_VALID, false, ALWAYS_SELF_ORIGIN, true, true);

    /**
     * The whole field is stored only while caching is on, it is a self link, and it is not written
     * into KATX_1.
     */
    private static final FieldStorageBehaviour GENERATED = new FieldStorageBehaviour(
            ONLY_CACHED, VALUE_ONLY_CACHED, IF_CACHE_ENABLED, true, SELF_ORIGIN_FALLBACK_WHEN_MANY, false, true);

    /**
     * Nothing is persisted and cached entries are never valid.
     */
    private static final FieldStorageBehaviour GENERATED_NO_PERSIST = new FieldStorageBehaviour(
            NEVER, VALUE_NEVER, NEVER_VALID, true, SELF_ORIGIN_FALLBACK_WHEN_MANY, false, true);

    /**
     * Same as GENERATED_NO_PERSIST except that it is not a self link.
     */
    private static final FieldStorageBehaviour GENERATED_PARENT = new FieldStorageBehaviour(
            NEVER, VALUE_NEVER, NEVER_VALID, false, SELF_ORIGIN_FALLBACK_WHEN_MANY, false, true);

    /**
     * Differs from PHYSICAL only in not storing into KATX_1.
     */
    @Deprecated
    private static final FieldStorageBehaviour INDICATORS = new FieldStorageBehaviour(
            ALWAYS, VALUE_ALWAYS, ALWAYS_VALID, false, ALWAYS_SELF_ORIGIN, false, false);

    /**
     * Nothing is stored, nothing is valid from cache, and the origin is always the field's own
     * record.
     */
    private static final FieldStorageBehaviour BOUND = new FieldStorageBehaviour(
            NEVER, VALUE_NEVER, NEVER_VALID, false, ALWAYS_SELF_ORIGIN, false, false);


    /**
     * Picks the behaviour by the field type's generation alone and ignores everything else on the
     * type.
     */
    @NonNull
    public FieldStorageBehaviour resolve(@NonNull FieldType<?> fieldType) {
        return resolve(fieldType.getGeneration());
    }

    @NonNull
    public FieldStorageBehaviour resolve(@NonNull FdefGeneration generation) {
        // Exhaustive switch expression over the enum with no default, so adding a generation fails
        // to compile until it is mapped here. Case labels name enum constants while the right-hand
        // sides name the static presets. Two of the names differ: GENERATED_NOPERSIST maps to
        // GENERATED_NO_PERSIST and GENERATED_FIELD_PARENT maps to GENERATED_PARENT.
        return switch (generation) {
            case PHYSICAL                   -> PHYSICAL;
            case PHYSICAL_LINK_NO_VALUE     -> PHYSICAL_LINK_NO_VALUE;
            case PHYSICAL_LINK_GENERATED_VALUE -> PHYSICAL_LINK_GENERATED_VALUE;
            case GENERATED                  -> GENERATED;
            case GENERATED_PHYSICAL         -> GENERATED_PHYSICAL;
            case GENERATED_NOPERSIST        -> GENERATED_NO_PERSIST;
            case GENERATED_FIELD_PARENT     -> GENERATED_PARENT;
            case BOUND                      -> BOUND;
            case INDICATORS                 -> INDICATORS;
        };
    }

    /**
     * Returns the PHYSICAL preset, the same instance that resolve gives for the PHYSICAL
     * generation.
     */
    @NonNull
    public static FieldStorageBehaviour getDefaultBehaviour() {
        return PHYSICAL;
    }

    @Deprecated
    @NonNull
    public static FieldStorageBehaviour getCachedComplexAuthoritySubfieldBehaviour() {
        // Returns the GENERATED preset, so these subfields are stored only while caching is on.
        return GENERATED;
    }

    @Deprecated
    @NonNull
    public static FieldStorageBehaviour getAppserverComplexAuthLegacySubfieldBehaviour() {
        // Returns the same PHYSICAL instance as getDefaultBehaviour.
        return PHYSICAL;
    }
}
