/*
 * Immutable model of a pass object, built with Lombok builders and written to JSON by Jackson,
 * whose NON_NULL setting drops null fields such as barcode, logo or textModulesData from the
 * output. Every visible text is a GPLocalizedString, which holds one default-language value plus
 * optional translations. Its static factories turn Java Locales into bare language codes, and
 * GPImage.create reuses the default-only factory for its content description.
 */
package cz.sollania.portaro.ext.wallet.googlepassbuilder;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.util.PrioritizingComparator;
import cz.sollania.portaro.ext.wallet.CardLocalisation;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public record GooglePassObject(@NonNull String id,
                               @NonNull String classId,
                               @NonNull GPState state,
                               @NonNull GPLocalizedString cardTitle,
                               @NonNull GPLocalizedString subheader,
                               @NonNull GPLocalizedString header,
                               @Nullable List<GPTextModule> textModulesData,
                               @Nullable GPBarcode barcode,
                               @NonNull String hexBackgroundColor,
                               @Nullable GPImage logo,
                               @Nullable GPImage heroImage) {

    /**
     * Jackson writes these constants by their names, ACTIVE or EXPIRED.
     */
    public enum GPState {
        ACTIVE, EXPIRED
    }

    /**
     * Localized value
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public record GPLocalizedString(@NonNull LangString defaultValue, @Nullable List<LangString> translatedValues) {

        /**
         * Only the language part of the locale is kept, so Locale cs_CZ gives "cs". Passing null
         * for translatedValues means the field is left out of the JSON.
         */
        public static GPLocalizedString createDefault(String value, Locale defaultLocale) {
            return new GPLocalizedString(new LangString(defaultLocale.getLanguage(), value), null);
        }

        /**
         * Entries whose language matches the default are dropped because defaultValue already
         * covers it. Each remaining CardLocalisation yields its text through valueExtractor, and
         * the results are sorted by language code. For example, default cs with map {cs, de} gives
         * translations [de]. Two locales sharing a language, such as en_US and en_GB, each produce
         * an entry.
         */
        public static GPLocalizedString createLocalised(String defaultValue, Locale defaultLocale, Map<Locale, CardLocalisation> locales, Function<CardLocalisation, String> valueExtractor) {
            List<LangString> localisedValues = locales.entrySet().stream()
                    .filter(entry -> !entry.getKey().getLanguage().equals(defaultLocale.getLanguage()))
                    .map(entry -> new LangString(entry.getKey().getLanguage(), valueExtractor.apply(entry.getValue())))
                    // english first, the rest in natural order
                    .sorted(Comparator.comparing(LangString::language, new PrioritizingComparator(List.of(Locale.ENGLISH.getLanguage())).thenComparing(Comparator.naturalOrder())))
                    .toList();
            // translatedValues is always a list here, empty when the map holds only the default
            // language or is empty, so it is still written to JSON, unlike createDefault's null.
            return new GPLocalizedString(new LangString(defaultLocale.getLanguage(), defaultValue), localisedValues);
        }

        /**
         * This overload takes a ready language code instead of a Locale, so the code goes into the
         * JSON unchanged.
         */
        public static GPLocalizedString createDefault(String language, String value) {
            return new GPLocalizedString(new LangString(language, value), null);
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public record LangString(@NonNull String language, @NonNull String value) {
        }
    }

    /**
     * Header and body are localized separately, so each can carry its own translations.
     */
    @Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public record GPTextModule(@NonNull String id,
                        @NonNull GPLocalizedString localizedHeader,
                        @NonNull GPLocalizedString localizedBody) {
        
    }

    @Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public record GPBarcode(
            @NonNull GPBarcodeType type,
            @NonNull String value,
            @NonNull String alternateText
    ) {
    }

    public enum GPBarcodeType {
        CODE_128, QR_CODE
    }

    @Builder
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public record GPImage(
            @NonNull GPSourceUri sourceUri,
            @NonNull GPLocalizedString contentDescription
    ) {
        /**
         * The content description gets only a default-language value, with no translations.
         */
        public static GPImage create(String uri, String contentDescription, Locale defaultLocale) {
            return new GPImage(new GPSourceUri(uri), GPLocalizedString.createDefault(contentDescription, defaultLocale));
        }

        @Builder
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public record GPSourceUri(@NonNull String uri) {

        }
    }

    
}
