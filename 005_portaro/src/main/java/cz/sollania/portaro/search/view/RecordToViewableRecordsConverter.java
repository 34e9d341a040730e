/*
 * Turns records into ViewableRecord view models for one department context, using ViewableDocument
 * when the record type is "document". For each record it maps the current status and the next
 * allowed status transitions. If the record is not deleted, it also converts the record detail
 * into viewable fields, generates the requested exports and object properties, and renders a
 * detail table of localized field names beside HTML-printed values. Department-scoped providers
 * decide which fields reach that table: a per-type show-all flag wins, then a per-fond filter,
 * then a per-type default filter. Deleted records stop right after the status mapping, so none of
 * the detail work runs for them.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.html.TableColumn;
import cz.sollania.portaro.commons.html.TableRow;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.prop.ObjectPropertiesGenerator;
import cz.sollania.portaro.record.RecordExportsGenerator;
import cz.sollania.portaro.record.RecordForbiddenEvaluator;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.RecordStatusResponse;
import cz.sollania.portaro.record.RecordStatusTransition;
import cz.sollania.portaro.record.RecordStatusTransitionResponse;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldToViewableFieldConverter;
import cz.sollania.portaro.record.detail.SimpleViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.record.view.FieldTypeFilter;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.api.PermissionResultResponse;
import cz.sollania.portaro.security.api.PermissionResultToResponseConverter;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.domain.FieldRearrangerBySubfield8;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"recordExportsGenerator", "recordPropertiesGenerator", "translator",
        "serverUrlProvider",
        "showedRecordFieldsFiltersByFondsProvider",
        "documentShowedRecordFieldsFilterProvider", "documentShowedAllFieldsProvider",
        "authorityShowedRecordFieldsFilterProvider", "authorityShowedAllFieldsProvider",
        "foreignOccurrencesEnabled", "recordForbiddenEvaluator", "recordStatusResolver"})))
public class RecordToViewableRecordsConverter implements ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> {


    // Stateless converter shared by all calls; it runs twice per non-deleted record, once for the
    // record's field container and once inside getDetailTabRows.
    @NonNull
    private final Converter<FieldContainer, List<ViewableField>> fieldToViewableFieldConverter =
            FieldToViewableFieldConverter.of();

    @NonNull
    private final Function<@NonNull PermissionResult, @NonNull PermissionResultResponse> permissionResultToResponseConverter =
            new PermissionResultToResponseConverter();

    @NonNull
    private final RecordExportsGenerator recordExportsGenerator;

    @NonNull
    private final ObjectPropertiesGenerator<cz.sollania.portaro.record.Record> recordPropertiesGenerator;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

    @NonNull
    private final ContextualProvider<Department, Map<Integer, FieldTypeFilter>> showedRecordFieldsFiltersByFondsProvider;

    @NonNull
    private final ContextualProvider<Department, FieldTypeFilter> documentShowedRecordFieldsFilterProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> documentShowedAllFieldsProvider;

    @NonNull
    private final ContextualProvider<Department, FieldTypeFilter> authorityShowedRecordFieldsFilterProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> authorityShowedAllFieldsProvider;

    @NonNull
    private final Provider<Boolean> foreignOccurrencesEnabled;

    @NonNull
    private final RecordForbiddenEvaluator recordForbiddenEvaluator;

    @NonNull
    private final RecordStatusResolver recordStatusResolver;

    // Lightweight converter that ignores authentication, department, locale, export types and
    // model. It gives every record a finished-cat status, no transitions, empty exports and
    // properties, no table rows, and false for both flags.
    public static ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> testing() {
        return (records, currentAuth, ctx, locale, exportTypes, additionalModel) -> ListUtil.convert(records, record -> {

            List<ViewableField> viewableFields = FieldToViewableFieldConverter.of().convert(record.getDetail());
            return new ViewableRecord(
                    record,
                    RecordStatusResponse.createFinishedCat(),
                    ViewableRecord.NO_RECORD_STATUS_TRANSITIONS,
                    Map.of(), ObjectProperties.empty(),
                    new SimpleViewableFieldContainer(viewableFields),
                    List.of(), false, false);
        });
    }

    @Override
    public @NonNull List<ViewableRecord> convert(@NonNull List<cz.sollania.portaro.record.Record> records, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // Converts each record independently through convertSingle with the same context
        // arguments.
        return ListUtil.convert(records, record -> convertSingle(record, currentAuth, ctx, locale, exportTypes, additionalModel));
    }

    @Override
    public @NonNull ViewableRecord convertSingle(@NonNull cz.sollania.portaro.record.Record record,
                                                 @NonNull UserAuthentication currentAuth,
                                                 @NonNull Department ctx,
                                                 @NonNull Locale locale,
                                                 @NonNull List<String> exportTypes,
                                                 @NonNull Map<String, Object> additionalModel) {

        // Status and transitions are computed before the deleted check, so deleted records still
        // report their status and the transitions the current user may take from it.
        RecordStatusResponse status = RecordStatusResponse.map(record.getStatus(), recordStatusResolver, ctx);
        List<RecordStatusTransition> nextPhases =
                recordStatusResolver.nextStates(record, ctx, currentAuth);
        // The strict conversion maps each transition's target status and its permission result
        // into response form via mapStatusTransition.
        List<RecordStatusTransitionResponse> recordStatusTransitions = ListUtil.convertStrict(nextPhases,
                transition -> mapStatusTransition(transition, ctx));

        // Returning here, before the detail assertion, means a deleted record is accepted even
        // when its detail is null.
        if (record.isDeleted()) {
            return ViewableRecord.ofDeletedRecord(record, status, recordStatusTransitions);
        }
        // Assert.notNull throws IllegalArgumentException, aborting the whole list conversion in
        // convert, not just this record.
        Assert.notNull(record.getDetail(), "Cannot convert record to viewable record, because record detail is null");
        ViewableFieldContainer viewableFieldList = new SimpleViewableFieldContainer(fieldToViewableFieldConverter.convert(record.getDetail()));

        // Exports are keyed by export type and generated with the caller's authentication,
        // context, extra model and locale.
        Map<String, String> exports =
                recordExportsGenerator.generate(record, exportTypes, currentAuth, ctx, additionalModel, locale);
        ObjectProperties properties = recordPropertiesGenerator.generate(record);

        List<TableRow> detailTableRows = getDetailTabRows(record, locale, ctx);

        // Read from the provider on every record, not cached by the converter.
        Boolean foreignOccurrencesEnabled = this.foreignOccurrencesEnabled.get();
        // Forbidden status is evaluated against the department only, not the current user.
        Boolean forbidden = recordForbiddenEvaluator.evaluate(record, ctx);

        // Only the exact type string "document" selects ViewableDocument; every other type,
        // including authorities, gets a plain ViewableRecord with the same arguments.
        if (record.getType().equals("document"))
            return new ViewableDocument(record, status, recordStatusTransitions, exports, properties, viewableFieldList, detailTableRows,
                    foreignOccurrencesEnabled, forbidden);

        return new ViewableRecord(record, status, recordStatusTransitions, exports, properties, viewableFieldList, detailTableRows,
                foreignOccurrencesEnabled, forbidden);
    }

    // Builds one row per showable field: the first column holds the localized field type text, the
    // second holds the printed value.
    private List<TableRow> getDetailTabRows(cz.sollania.portaro.record.Record record, Locale locale, Department ctx) {
        ArrayList<TableRow> rows = new ArrayList<TableRow>();

        List<ViewableField> viewableFields = fieldToViewableFieldConverter.convert(record.getDetail());
        // This container wraps all converted fields, not just the filtered ones, and is passed to
        // the printer as the full detail context for every row.
        ViewableFieldContainer viewableDetail = new SimpleViewableFieldContainer(viewableFields);

        List<ViewableField> showableFields = getShowableFields(viewableFields, record, ctx);
        // Filtering runs before rearranging, so only showable fields are reordered.
        List<ViewableField> reorderedFields = new FieldRearrangerBySubfield8().rearrangeFieldOrder(showableFields);

        for (ViewableField pole : reorderedFields) {
            TableRow row = new TableRow();
            rows.add(row);

            row.addColumn(new TableColumn(pole.getFieldTypeText().localize(translator, ctx, locale)));
            TableColumn obsahCol = new TableColumn(writeValuedField(viewableDetail, pole, locale, ctx));
            // The "obsahPole" class marks only the value column; the label column has no class.
            obsahCol.setClasses(new String[]{"obsahPole"});
            row.addColumn(obsahCol);

        }

        return rows;
    }

    // Chooses the fields to show. When the type's show-all flag is true, every field is returned
    // unfiltered. Otherwise the per-fond filter map is looked up by the record's fond id, falling
    // back to the document or authority default filter. Example: a document whose show-all flag is
    // false and whose fond id has no entry in the map gets
    // documentShowedRecordFieldsFilterProvider's filter.
    private List<ViewableField> getShowableFields(List<ViewableField> viewableFields, cz.sollania.portaro.record.Record record, Department ctx) {
        // Any type other than "document" is treated as an authority for both the show-all flag and
        // the default filter.
        boolean showAll = record.getType().equals("document") ?
                documentShowedAllFieldsProvider.getOn(ctx) : authorityShowedAllFieldsProvider.getOn(ctx);
        if (showAll) {
            return viewableFields;
        }

        // A missing key yields null from Map.get, which triggers the per-type fallback below.
        FieldTypeFilter filter = showedRecordFieldsFiltersByFondsProvider.getOn(ctx).get(record.getFond().getId());
        if (filter == null) {
            if (record.getType().equals("document")) {
                filter = documentShowedRecordFieldsFilterProvider.getOn(ctx);
            } else {
                filter = authorityShowedRecordFieldsFilterProvider.getOn(ctx);
            }
        }
        return filter.filter(viewableFields);
    }

    // Renders a field's value as HTML. A field without subfields is printed directly by the rich
    // printer. A field with subfields recurses into each subfield that passes By.autonomous and
    // joins the results with a single space, so subfields failing that filter produce no text.
    // Example: subfields a and b pass and c does not, giving "A B". A new printer is built on
    // every call, including each recursive one.
    private String writeValuedField(ViewableFieldContainer viewableDetail, ViewableField field, Locale locale, Department ctx) {
        RecordDetailRichHtmlPrinter printer =
                new RecordDetailRichHtmlPrinter(translator, ctx, locale,
                        PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrlProvider.getOn(ctx)));

        if (field.getFields().isEmpty())
            return printer.writeValuedField(field, viewableDetail);
        else
            return field.streamFields().filter(By.autonomous()).map(subfield -> {
                return writeValuedField(viewableDetail, subfield, locale, ctx);
            }).collect(Collectors.joining(" "));
    }

    // Pairs the mapped target status with the converted permission result, so callers see each
    // possible next state together with whether it is permitted.
    private @NonNull RecordStatusTransitionResponse mapStatusTransition(RecordStatusTransition transition,
                                                                        @NonNull Department ctx) {
        // The explicit null check makes a null context fail fast with a named message instead of
        // failing later inside the status mapping.
        Objects.requireNonNull(ctx, "ctx is marked non-null but is null");
        return new RecordStatusTransitionResponse(mapStatus(transition.targetStatus(), ctx),
                permissionResultToResponseConverter.apply(transition.permission()));
    }

    private @NonNull RecordStatusResponse mapStatus(@NonNull RecordStatus status,
                                                    @NonNull Department ctx) {
        // Both arguments are checked up front with the same message style as Lombok's non-null
        // checks, then mapped the same way convertSingle maps the current status.
        Objects.requireNonNull(status, "status is marked non-null but is null");
        Objects.requireNonNull(ctx, "ctx is marked non-null but is null");
        return RecordStatusResponse.map(status, recordStatusResolver, ctx);
    }
}
