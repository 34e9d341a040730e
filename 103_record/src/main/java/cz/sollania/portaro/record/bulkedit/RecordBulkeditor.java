/*
 * Applies one bulk edit description to every record a search selects. edit runs the selector
 * through the record search with forced defaults, converts the hits to records, and passes each
 * one to editAndSaveSingle. editAndSaveSingle opens an editation, lets editSingle apply the field
 * commands and then saves. editSingle matches top-level fields with getDeduplicationSelector, then
 * matches subfields inside each of those fields, creating an empty field wherever nothing matches,
 * and writes the values through RecordFieldEditor. Records listed as additionally invalidating are
 * evicted from the cache only after all edits finish.
 */
package cz.sollania.portaro.record.bulkedit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.LabeledIdRecord;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.search.ConvertingStandardSearch;
import cz.sollania.portaro.record.search.SearchServiceBackedSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.setting.SettingLoader;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * The names in ConstructorProperties follow the order of the field declarations below, which is
 * also the order of the generated constructor parameters; reordering or adding a field without
 * updating this list binds arguments to the wrong names.
 */
@Slf4j
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"recordSearchService", "detailedSearchResultConverter", "recordEditationFactory", "recordFieldEditor", "contextHierarchyLoader", "settingLoader", "recordStatusesByIdsLoader", "cacheDeletableByRecordId"})))
public class RecordBulkeditor {
    @NonNull SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService;
    // Turns the string ids in the search result into full records before editing.
    @NonNull Converter<List<String>, List<Record>> detailedSearchResultConverter;
    @NonNull RecordEditationFactory recordEditationFactory;
    @NonNull RecordFieldEditor recordFieldEditor;
    @NonNull HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull SettingLoader settingLoader;
    // Resolves the forbidden status ids read from the department setting into RecordStatus objects
    // for the search exclusion.
    @NonNull AllByIdsLoadable<RecordStatus, Integer> recordStatusesByIdsLoader;
    // Used only for the records named in additionalInvalidatingRecords, not for the edited
    // records.
    @NonNull CacheDeletableById cacheDeletableByRecordId;

    public @NonNull List<LabeledIdRecord<UUID>> edit(@NonNull RecordBulkeditCommand command, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Defaults are filled after the caller's selector, so they overwrite it: a selector asking
        // for deleted records or drafts still gets INCLUDE_DELETED and INCLUDE_DRAFT set to false.
        var params = MapBackedParams.build(p -> {
            p.setAll(command.selector());
            fillDefaultSearchParams(p, ctx);
        });

        var search = ConvertingStandardSearch.of(
                new SearchServiceBackedSearch<>(recordSearchService),
                detailedSearchResultConverter
        );

        // All matching records are fetched in one range and with cache mode NONE, so the whole
        // selection is loaded before any edit starts.
        search.fetch(RangePaging.forAll(), null, params, currentAuth, ctx, CacheMode.NONE);
        var records = search.getLastResult().content();

        List<LabeledIdRecord<UUID>> result = new ArrayList<>(records.size());
        // Each record is edited and saved on its own; an exception from one record stops the loop,
        // leaving earlier records saved and skipping the cache eviction below.
        for (var record : records) {
            var editation = editAndSaveSingle(record, command.values(), ctx, currentAuth);
            result.add(LabeledIdRecord.of(editation.getRecord()));
        }

        command.additionalInvalidatingRecords().forEach(cacheDeletableByRecordId::deleteFromCacheById);

        return result;
    }

    // A fresh editation is created per record, so no field state is shared between records.
    public @NonNull RecordEditation editAndSaveSingle(@NonNull Record record, @NonNull List<FieldBulkeditCommand> values, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        RecordEditation editation = createEditationForRecord(record, ctx, currentAuth);
        return editSingle(editation, values)
                .saveIfModified(ctx, currentAuth);

    }

    // Expects a two-level command tree: each top-level value must be a
    // SubfieldsFieldBulkeditValueCommand and each of its entries an
    // ActualFieldBulkeditValueCommand, otherwise the casts below throw ClassCastException. Nothing
    // is saved here; callers persist the editation.
    public @NonNull RecordEditation editSingle(@NonNull RecordEditation editation, @NonNull List<FieldBulkeditCommand> values) {
        for (FieldBulkeditCommand fieldcmd : values) {
            var affectedFields = getAffectedFields(fieldcmd, editation);
            for (Field<?> affectedField : affectedFields) {
                var subfields = ((SubfieldsFieldBulkeditValueCommand) fieldcmd.set().value()).fields();
                for (FieldBulkeditCommand subfieldCmd : subfields) {
                    // Subfields are matched, and created if absent, inside the affected field
                    // rather than on the record. Example: with reusing type a and havingField b=x,
                    // a record whose a fields lack b=x gets one new empty a field, and each
                    // subfield command then creates its missing subfield in it.
                    var affectedSubfields = getAffectedFields(subfieldCmd, affectedField);
                    for (Field<?> affectedSubfield : affectedSubfields) {
                        FieldValueCommand valueCommand = ((ActualFieldBulkeditValueCommand) subfieldCmd.set().value()).fieldValueCommand();
                        // notCreateMissingHierarchy fits because the target subfield and its
                        // parent already exist here, created by getAffectedFields when they were
                        // missing.
                        FieldEditationCommand command = FieldEditationCommand.of(
                                editation.getRecord(),
                                affectedSubfield.getFieldId(),
                                valueCommand
                        ).notCreateMissingHierarchy();
                        recordFieldEditor.editField(editation, command);
                    }
                }
            }
        }
        return editation;
    }

    private RecordEditation createEditationForRecord(Record record, Department ctx, UserAuthentication currentAuth) {
        return recordEditationFactory.on(ctx)
                .ofExisting(record)
                .build(currentAuth);
    }

    // Never returns an empty list: when no field matches, exactly one empty field of the set type
    // is appended to the end of the container and returned. When several fields match, all of them
    // are edited.
    private List<Field<?>> getAffectedFields(FieldBulkeditCommand fieldRequest, CreatableFieldContainer fieldContainer) {
        var fieldDeduplicationSelector = getDeduplicationSelector(fieldRequest.reusing());
        var affectedFields = fieldContainer.getFields(fieldDeduplicationSelector);
        if(affectedFields.isEmpty()) {
            affectedFields = List.of(fieldContainer.createField(EmptyFieldCreation.toEnd(fieldRequest.set().type())));
        }
        return affectedFields;
    }

    private Predicate<Field<?>> getDeduplicationSelector(@NotNull @NotEmpty List<@Valid FieldReusingCommand> dedup) {
        // Exactly one reusing entry is accepted, so the loop below runs once; zero or several
        // entries throw IllegalStateException.
        Assert.state(dedup.size() == 1, "More than 1 dedup in complex bulk editation is not supported yet");
        // Starts from match-all and ANDs on each non-null criterion, so an entry with type, id and
        // havingField all null matches every field in the container.
        Predicate<Field<?>> deduplicationSelector = f -> true;
        for (FieldReusingCommand fieldDedup : dedup) {
            if(fieldDedup.type() != null) {
                deduplicationSelector = deduplicationSelector.and(By.typeId(fieldDedup.type()));
            }
            if(fieldDedup.id() != null) {
                deduplicationSelector = deduplicationSelector.and(By.fieldId(fieldDedup.id()));
            }
            if(fieldDedup.havingField() != null) {
                deduplicationSelector = deduplicationSelector.and(By.havingSubfieldWithValue(fieldDedup.havingField().type(), fieldDedup.havingField().value()));
            }
        }
        return deduplicationSelector;
    }

    private void fillDefaultSearchParams(MapBackedParams params, Department ctx) {
        params.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false);
        params.set(CoreSearchParams.FACETS_ENABLED, false);
        params.set(CoreSearchParams.INCLUDE_DRAFT, false);
        params.set(CoreSearchParams.INCLUDE_DELETED, false);
        params.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
        // Forbidden status ids come from the department setting and are loaded as RecordStatus
        // objects; forbidden records are passed on as the setting returns them.
        params.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
        params.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
        // Restricts the search to the context department and all departments below it.
        params.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
    }
}
