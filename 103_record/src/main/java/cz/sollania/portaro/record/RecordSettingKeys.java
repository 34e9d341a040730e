/*
 * Gathers the setting keys used by record features. Each key is a SettingKey made from a section
 * name and a key name, with the value type as its type argument. Section names are built by
 * concatenation, so SECTION_RECORD_SEARCH_NEWEST_SLIDER is "record" + ".search.newest" + ".slider"
 * = "record.search.newest.slider". Nullness annotations on the type arguments mark which values
 * are expected to be present.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.detail.UnknownFieldTypeDisablementState;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class RecordSettingKeys {

    public static final String SECTION_RECORD = "record";
    public static final String SECTION_RECORD_DETAIL = SECTION_RECORD + ".detail";
    public static final String SECTION_RECORD_STATUS = SECTION_RECORD + ".status";
    /**
     * Section strings are used exactly as written, so upper-case names sit beside the dotted
     * lower-case ones.
     */
    public static final String SECTION_OPAC_RECORD = "OPAC_RECORD";
    /**
     * This key and NEWS_SEARCH_MAX_AGE are declared among the section constants and, unlike most
     * keys below, carry no nullness annotation.
     */
    public static final SettingKey<String> NEWS_TEMPLATE = new SettingKey<>(SECTION_OPAC_RECORD, "TemplateRecordCarousel");
    public static final String SECTION_OPAC_SEARCH = "OPAC_SEARCH";
    public static final SettingKey<Integer> NEWS_SEARCH_MAX_AGE = new SettingKey<>(SECTION_OPAC_SEARCH, "DefaultMaxAgeOfNewsSearch");
    public static final String SECTION_DEFVAL = "DEFVAL";
    public static final String SECTION_RECORD_HOLDING = SECTION_RECORD + ".holding";
    public static final String SECTION_RECORD_SEARCH_INDEX = SECTION_RECORD + ".search.index";
    public static final String SECTION_RECORD_SEARCH_NEWEST = SECTION_RECORD + ".search.newest";
    public static final String SECTION_RECORD_SEARCH_NEWEST_SLIDER = SECTION_RECORD_SEARCH_NEWEST + ".slider";
    public static final String SECTION_KATALOGIZACE = "KATALOGIZACE";
    public static final String SECTION_SEARCH = "search";

    /**
     * The next five keys live in the "record.detail" section; four hold booleans and one holds an
     * UnknownFieldTypeDisablementState.
     */
    public static final SettingKey<@NonNull Boolean> RECORD_DETAIL_FIELD_CACHE_ENABLED = new SettingKey<>(SECTION_RECORD_DETAIL, "fieldCacheEnabled");
    public static final SettingKey<@NonNull Boolean> PORTARO_DETAIL_LOAD_ENABLED = new SettingKey<>(SECTION_RECORD_DETAIL, "portaroLoad");
    public static final SettingKey<@NonNull UnknownFieldTypeDisablementState> UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR = new SettingKey<>(SECTION_RECORD_DETAIL, "unknownFieldTypeCreationDisabledFor");
    public static final SettingKey<@NonNull Boolean> PORTARO_DETAIL_RECORD_FIELD_LOAD_ENABLED = new SettingKey<>(SECTION_RECORD_DETAIL, "portaroRecordFieldLoad");
    public static final SettingKey<@NonNull Boolean> APPSERVER_PORTARO_REULOZENI_FROM_RECORD_FIELD_ENABLED = new SettingKey<>(SECTION_RECORD_DETAIL, "appserverPortaroReulozeniFromRecordField");
    public static final SettingKey<@NonNull Boolean> CYRILLIC_ENABLED = new SettingKey<>(SECTION_RECORD, "cyrillic");
    /**
     * Three keys use the literal section "OPAC" instead of a constant, while FORBIDDEN_RECORDS
     * uses "OPAC_RECORD". Statuses and fonds are held as Integer lists, and records as a UUID
     * list.
     */
    public static final SettingKey<@NonNull List<Integer>> FORBIDDEN_RECORD_STATUSES = new SettingKey<>("OPAC", "ForbiddenRecordStatuses");
    public static final SettingKey<@NonNull List<UUID>> FORBIDDEN_RECORDS = new SettingKey<>(SECTION_OPAC_RECORD, "ForbiddenRecords");
    public static final SettingKey<@NonNull List<Integer>> AUTHORITY_FONDS = new SettingKey<>("OPAC", "FondyAutorit");
    public static final SettingKey<@NonNull List<Integer>> DOCUMENT_FONDS = new SettingKey<>("OPAC", "FondyDokumentu");
    public static final SettingKey<@NonNull List<Integer>> HOLDING_ASSIGNABLE_FROM_CONTEXTS = new SettingKey<>(SECTION_RECORD_HOLDING, "holdingAssignableFromContexts");
    public static final SettingKey<@NonNull Boolean> FORCE_DISABLE_SEARCH_IN_ROOT_DATASET = new SettingKey<>(SECTION_SEARCH, "forceDisableSearchInRootDataset");
    public static final SettingKey<@NonNull String> NEWEST_SEARCH_VIEW_NAME = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST, "viewName");
    /**
     * This list and the map below carry no nullness annotation on their value types, unlike their
     * neighbours.
     */
    public static final SettingKey<List<Integer>> NEWS_EXEMPLAR_STATUSES = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST, "exemplarStatuses");
    public static final SettingKey<Map<Integer, String>> AUTHORITY_INDEX_PREFIXES_BY_FONDS = new SettingKey<>(SECTION_RECORD_SEARCH_INDEX, "authorityIndexPrefixesByFonds");
    public static final SettingKey<@NonNull String> AUTHORITY_INDEX_DEFAULT_PREFIX = new SettingKey<>(SECTION_RECORD_SEARCH_INDEX, "authorityIndexDefaultPrefix");
    public static final SettingKey<@Nullable Integer> EDIT_LOCK_THRESHOLD = new SettingKey<>(SECTION_RECORD_STATUS, "editLockThreshold");
    /**
     * The key name in this section is "departments", although the constant speaks of buildings.
     */
    public static final SettingKey<@NonNull List<Integer>> NEWS_SLIDER_BUILDINGS = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST_SLIDER, "departments");
    public static final SettingKey<@NonNull Boolean> NEWS_WITH_COVER_PREFERING_ENABLED = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST_SLIDER, "preferWithCover");
    public static final SettingKey<@NonNull Integer> NEWS_SLIDER_PRESEARCHED_COUNT = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST_SLIDER, "presearchedCount");
    public static final SettingKey<@NonNull Integer> NEWS_SLIDER_SHOWED_COUNT = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST_SLIDER, "showedCount");
    public static final SettingKey<@NonNull Boolean> NEWS_INCLUDE_PERIODICAL_FONDS_ENABLED = new SettingKey<>(SECTION_RECORD_SEARCH_NEWEST_SLIDER, "includePeriodicals");
    public static final SettingKey<@NonNull String> RECORD_CODE_LABELING_FORMAT = new SettingKey<>(SECTION_KATALOGIZACE, "KODOZNACENIZAZNAMU");
    public static final SettingKey<@NullableNotBlank String> LIBRARY_CODE_LABELING = new SettingKey<>(SECTION_KATALOGIZACE, "KODOZNACENIKNIHOVNY");
    /**
     * The stored key names are GENEROVAT001 and GENEROVAT003; only the constants carry the English
     * names.
     */
    public static final SettingKey<@NonNull Boolean> GENERATE_001 = new SettingKey<>(SECTION_KATALOGIZACE, "GENEROVAT001");
    public static final SettingKey<@NonNull Boolean> GENERATE_003 = new SettingKey<>(SECTION_KATALOGIZACE, "GENEROVAT003");

}
