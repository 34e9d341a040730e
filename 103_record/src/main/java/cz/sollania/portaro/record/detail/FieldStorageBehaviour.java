package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

import java.util.Optional;

import lombok.NonNull;
import lombok.With;

/**
 * Definuje chování záznamu pole při ukládání, načítání a zobrazování.
 */
@With
public record FieldStorageBehaviour(

        /**
         * Způsob uložení záznamu pole.
         */
        @NonNull FieldStorageBehaviour.RecordFieldStorage storeRecordField,

        /**
         * Způsob uložení hodnoty pole. Doporučuji držet v synchronizaci s {@link #storeRecordField}.
         */
        @NonNull FieldStorageBehaviour.RecordFieldValueStorage storeRecordFieldValue,

        /**
         * Při jakých podmínkách je validní záznam pole nalezený v cache.
         */
        @NonNull FieldStorageBehaviour.CacheValidity cacheValidity,

        /**
         * Jestli je propojení vázané s polem samo na sebe (např. id z 001).
         */
        boolean selfLink,

        /**
         * Origin bude vždy sám na sebe, nebo jen když je origin jeden a liší se.
         */
        @NonNull FieldStorageBehaviour.OriginStrategy originStrategy,

        /**
         * Ukládat pole přímo do KATX_1.
         */
        boolean storeKatX_1,

        /**
         * Celé pole je generované.
         */
        boolean wholeFieldGenerated
) {

    /**
     * Decides whether a field record found in the cache may be used; resolveValidity maps each
     * constant onto the field cache flag.
     */
    public enum CacheValidity {

        ALWAYS_VALID,

        IF_CACHE_ENABLED,

        NEVER_VALID,
        ;

        public boolean resolveValidity(boolean fieldCacheEnabled) {
            return switch (this) {
                case ALWAYS_VALID       -> true;
                case IF_CACHE_ENABLED   -> fieldCacheEnabled;
                case NEVER_VALID        -> false;
            };
        }
    }

    /**
     * Decides whether the field record is written to XDF, with ONLY_CACHED following the field
     * cache flag.
     */
    public enum RecordFieldStorage {

        /**
         * Toto pole ukládáme ve všech případech do databaze XDF
         */
        ALWAYS,

        /**
         * Toto pole neukládáme nikdy do databaze XDF
         */
        NEVER,

        /**
         * Ukládám do XDF jen když je zapnutá Field Cache.
         */
        ONLY_CACHED,
        ;

        public boolean shouldStore(boolean fieldCacheEnabled) {
            return switch (this) {
                case ALWAYS         -> true;
                case NEVER          -> false;
                case ONLY_CACHED    -> fieldCacheEnabled;
            };
        }
    }

    /**
     * Mirrors RecordFieldStorage for the field value, so the presets keep both in step, except
     * physical links, which store the field but not always its value.
     */
    public enum RecordFieldValueStorage {

        /**
         * Toto pole ukládáme ve všech případech do databaze XDF
         */
        VALUE_ALWAYS,

        /**
         * Toto pole neukládáme nikdy do databaze XDF
         */
        VALUE_NEVER,

        /**
         * Ukládám do XDF jen když je zapnutá Field Cache.
         */
        VALUE_ONLY_CACHED,
        ;
    }

    public enum OriginStrategy {

        ALWAYS_SELF_ORIGIN,

        SELF_ORIGIN_FALLBACK_WHEN_MANY
        ;

        /**
         * Returns at most one origin; empty when the field has no value holder, whatever the
         * strategy.
         */
        @NonNull
        public Optional<RecordIdFondPair> resolveMaxOneOrigin(@NonNull Field<?> field) {
            if (!field.hasValueHolder()) {
                return Optional.empty();
            }

            return switch(this) {
                case ALWAYS_SELF_ORIGIN -> Optional.of(field.getRecordIdFondPair());

                // With two or more origins the field's own record is used; with exactly one that
                // origin is returned, and with none the result is empty.
                case SELF_ORIGIN_FALLBACK_WHEN_MANY -> {
                    ScalarFieldValue<?, ?> value = field.getExistingValueHolder();
                    yield value.origins().size() > 1
                            ? Optional.of(field.getRecordIdFondPair())
                            : value.origins().stream().findFirst();
                }
            };
        }
    }
}
