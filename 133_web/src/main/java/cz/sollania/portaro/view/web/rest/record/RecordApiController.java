/*
 * Serves the record REST endpoints under /api/records. Read handlers load records by a list of
 * UUIDs, by a string id, or as a page of a record's articles or parts, and pass the records
 * through one converter with the caller's authentication, department and locale to get
 * ViewableRecord results. Status and field-value changes go through a RecordEditation from
 * createExistingRecordEditation and are persisted with saveIfModified. Merge, copy, subtree
 * deletion and refresh each build a command from the request together with the department and the
 * authentication, then hand it to a dedicated service. Filters and switches that depend on the
 * department are read from providers on every request.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.RecordBySubfieldValueComparator;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusEditRequest;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.copy.RecordCopyRequest;
import cz.sollania.portaro.record.copy.TransactionalRecordCopier;
import cz.sollania.portaro.record.deletion.RecordHoldingsSubtreeDeletionCommand;
import cz.sollania.portaro.record.deletion.RecordHoldingsSubtreeDeletionRequest;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.document.RecordRelatedRecordsLoader;
import cz.sollania.portaro.record.edit.FieldDeletionCommand;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;
import cz.sollania.portaro.record.merge.RecordMergeCommand;
import cz.sollania.portaro.record.merge.RecordMergeRequest;
import cz.sollania.portaro.record.merge.RecordMerger;
import cz.sollania.portaro.record.operation.RecordEditLevelProvider;
import cz.sollania.portaro.record.util.RecordRefresher;
import cz.sollania.portaro.record.util.RecordsRefreshCommand;
import cz.sollania.portaro.record.view.RelatedRecordsCountLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;
import cz.sollania.portaro.view.web.ratelimit.RateLimited;
import cz.sollania.portaro.view.web.rest.record.requests.RecordRefreshRequest;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Endpoints for managing records
 */
@AllArgsConstructor
@Tag(name = "record", description = "Endpoints for managing records")
@RequestMapping("/api/records")
@ResponseBody
public class RecordApiController extends GenericApiController {

    @NonNull
    private final IdAndIdsLoadable<Record, UUID> recordLoader;
    /**
     * Keyed by a string, not a UUID, and used only by get; turning the string into a record is
     * left entirely to this loader.
     */
    @NonNull
    private final ByIdLoadable<@NonNull Record, String> recordStringIdPrefixDispatchingLoader;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordMerger recordMerger;
    @NonNull
    private final RecordEditLevelProvider recordEditLevelProvider;
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;
    @NonNull
    private final RecordFieldEditor recordFieldEditor;
    @NonNull
    private final RelatedRecordsCountLoader relatedRecordsCountLoader;
    /**
     * This field and the next share a type. Which one backs articles and which backs parts depends
     * only on the instance injected into each field.
     */
    @NonNull
    private final RecordRelatedRecordsLoader recordArticlesLoader;
    @NonNull
    private final RecordRelatedRecordsLoader recordPartsLoader;
    /**
     * The three list providers from here on are evaluated with the request's department. Their
     * results are passed in the same order to both the articles loader and the parts loader, so
     * both listings are filtered alike.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Integer>> partsContainingFieldNumbersProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<RecordStatus>> forbiddenRecordStatusesProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<UUID>> forbiddenRecordIdsProvider;
    /**
     * When this yields true for the department, getRelatedRecordsCount returns an empty value and
     * never calls the count loader.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> documentFondsDisabledProvider;
    /**
     * This converter is the last step of every endpoint here that returns ViewableRecord. The same
     * record can therefore render differently depending on the caller's authentication, department
     * and locale.
     */
    @NonNull
    private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;
    @NonNull
    private final TransactionalRecordCopier recordCopier;
    @NonNull
    private final Deleter<RecordHoldingsSubtreeDeletionCommand> recordHoldingsSubtreeDeleter;
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull
    private final RecordRefresher recordRefresher;

    /**
     * The mapping matches only requests that carry an id parameter. All ids are loaded in a single
     * batch call and converted as one list.
     */
    @GetMapping(params = "id")
    public List<ViewableRecord> getAllByIds(@RequestParam(value = "id", defaultValue = "") List<UUID> ids,
                                            @CurrentDepartment Department ctx,
                                            UserAuthentication currentAuth,
                                            Locale locale) {
        var records = recordLoader.getAllByIds(ids);
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }

    @Hidden
    @GetMapping("{id}")
    public ViewableRecord get(@PathVariable("id") String id,
                              @CurrentDepartment Department ctx,
                              UserAuthentication currentAuth,
                              Locale locale) {
        // The other {id} routes bind the path segment straight to a record type. This one keeps it
        // as a raw string and delegates resolution to the string-keyed loader.
        Record record = recordStringIdPrefixDispatchingLoader.getById(id);
        return recordsToViewableRecordsConverter.convertSingle(record, currentAuth, ctx, locale);
    }

    @Hidden
    @GetMapping("{id}/edit-level")
    public Valuable<Integer> getEditLevel(@PathVariable("id") Record record) {
        // The edit level is unwrapped to its integer and wrapped again in Valuable, so the
        // response carries only the number.
        return Valuable.fromValue(recordEditLevelProvider.getRecordEditLevel(record).getValue());
    }

    @Hidden
    @GetMapping("{id}/related-records-count")
    @RateLimited("RecordApiController.getRelatedRecordsCount")
    public Valuable<Integer> getRelatedRecordsCount(@PathVariable("id") RecordIdFondPair recordHeader,
                                                    @CurrentDepartment Department ctx,
                                                    UserAuthentication currentAuth) {
        // Short-circuit for departments where document fonds are disabled: the client gets a null
        // value instead of a count.
        if (documentFondsDisabledProvider.getOn(ctx)) {
            return Valuable.fromValue(null);
        }
        // The count is computed from the record id and fond pair bound from the path, together
        // with the caller's authentication and department, so the result may differ per user and
        // department.
        return Valuable.fromValue(relatedRecordsCountLoader.getByAuthorityAndDepartment(recordHeader, currentAuth, ctx));
    }

    @Hidden
    @GetMapping("{id}/articles")
    @RateLimited("RecordApiController.getArticles")
    public List<ViewableRecord> getArticles(@PathVariable("id") Record record,
                                            @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
                                            @RequestParam(value = "pageSize", defaultValue = "100") int pageSize,
                                            @CurrentDepartment Department ctx,
                                            UserAuthentication currentAuth,
                                            Locale locale) {
        // Paging reaches the loader as Range.of(pageNumber, pageSize), by default page 1 with 100
        // records. The result is then sorted by the first repetition of field d787, subfield g.
        // The sort runs after the page has been cut, so records are ordered only within the
        // returned page: with pageSize 100, page 2 is sorted among its own 100 records and never
        // interleaved with page 1.
        var unsortedRecords = recordArticlesLoader.getAll(record.getId(),
                partsContainingFieldNumbersProvider.getOn(ctx),
                forbiddenRecordStatusesProvider.getOn(ctx),
                forbiddenRecordIdsProvider.getOn(ctx),
                Range.of(pageNumber, pageSize)
        );
        // TODO move sorting of related records to converter and make injectable
        var records = unsortedRecords.stream()
                .sorted(RecordBySubfieldValueComparator.byFirstRepetition("d787", "g"))
                .toList();
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }

    @Hidden
    @GetMapping("{id}/parts")
    @RateLimited("RecordApiController.getParts")
    public List<ViewableRecord> getParts(@PathVariable("id") Record record,
                                         @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
                                         @RequestParam(value = "pageSize", defaultValue = "100") int pageSize,
                                         @CurrentDepartment Department ctx,
                                         UserAuthentication currentAuth,
                                         Locale locale) {
        // Takes the same loader arguments as getArticles but is not re-sorted, so parts keep the
        // order in which the parts loader returns them.
        var records = recordPartsLoader.getAll(record.getId(),
                partsContainingFieldNumbersProvider.getOn(ctx),
                forbiddenRecordStatusesProvider.getOn(ctx),
                forbiddenRecordIdsProvider.getOn(ctx),
                Range.of(pageNumber, pageSize));
        return recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale);
    }


    @Operation(summary = "Change record status", description = "Status must be valid new status id")
    @PostMapping("/status")
    public ActionResponse setStatus(@RequestBody @ValidFormObject RecordStatusEditRequest request,
                                    @CurrentDepartment Department ctx,
                                    UserAuthentication currentAuth) {
        // Status change and save are chained on a single editation. saveIfModified lets the
        // editation decide whether anything is written, and the handler answers ok either way.
        createExistingRecordEditation(request.record(), ctx, currentAuth)
                .changeStatus(request.status(), ctx)
                .saveIfModified(ctx, currentAuth);
        return FinishedActionResponse.ok();
    }

    @Operation(summary = "Create, edit or delete record field's value")
    @PostMapping("/v2/{record}/fields/{fieldId}")
    public ActionResponse setRecordFieldValue(@PathVariable Record record,
                                              @PathVariable @NonNull FieldId fieldId,
                                              @RequestBody(required = false) SetFieldValueRequest request,
                                              @CurrentDepartment Department ctx,
                                              UserAuthentication currentAuth) {
        // The editation is created before the branch, so deletion and editing both work on the
        // same loaded record and save through it.
        var editation = createExistingRecordEditation(record, ctx, currentAuth);
        // A missing body (the body is optional) means deletion. The field is only cleared, an
        // absent parent hierarchy is not an error, and parents left empty are kept rather than
        // deleted.
        if (request == null) {
            var command = FieldDeletionCommand
                    .of(editation.getRecord(), fieldId)
                    .clearOnly()
                    .ignoreMissingHierarchy()
                    .preferInfluencerFieldDeletion()
                    .notDeleteAlsoEmptyHierarchy();
            recordFieldEditor.deleteField(editation, command);
            editation.saveIfModified(ctx, currentAuth);
            return FinishedActionResponse.ok();
        }
        // The field type is derived from the field id itself. The resolver therefore interprets
        // the request according to the type of the addressed field, within the department and
        // authentication of the caller.
        var fieldType = fieldTypeLoader.getById(fieldId.toFieldTypeId());
        var valueCommand = fieldValueCommandResolver.resolveCommand(request, fieldType, ctx, currentAuth);
        // Unlike deletion, editing creates any missing parent hierarchy, so a value can be set on
        // a field whose parents do not exist yet.
        var command = FieldEditationCommand
                .of(editation.getRecord(), fieldId, valueCommand)
                .createMissingHierarchy()
                .preferInfluencerFieldEditation();
        var editedField = recordFieldEditor.editField(editation, command);
        // The edited field is fetched again only after saving. If the field cannot be found under
        // either id, orElseThrow fails the request with NoSuchElementException.
        editation.saveIfModified(ctx, currentAuth);
        // The response returns the field as found after saving; a field asked for past the existing
        // repetitions was created under another id, so it is then found under the id it got.
        return FinishedSaveResponse.saved(editation
                .getFirstFieldRecursive(By.fieldId(fieldId))
                .or(() -> editation.getFirstFieldRecursive(By.fieldId(editedField.getFieldId())))
                .orElseThrow());
    }

    @Hidden
    @PostMapping("/merge")
    public ActionResponse mergeRecords(@RequestBody @ValidFormObject RecordMergeRequest mergeRequest,
                                       @CurrentDepartment Department ctx,
                                       UserAuthentication currentAuth) {
        // Target, sources, merge detail and the flag for missing field definitions in the target
        // fond are passed through unchanged, together with the department and authentication. All
        // merge logic lives in the merger.
        recordMerger.merge(new RecordMergeCommand(ctx,
                currentAuth, mergeRequest.target(),
                mergeRequest.sources(),
                mergeRequest.mergeDetail(),
                mergeRequest.ignoreTargetFondMissingFieldDefinition()));
        return FinishedActionResponse.ok();
    }


    @Hidden
    @PostMapping("/copy")
    public ActionResponse copyRecord(@RequestBody @ValidFormObject RecordCopyRequest request,
                                     @CurrentDepartment Department ctx,
                                     @ActiveUser User activeUser,
                                     UserAuthentication currentAuth) {
        // The request turns itself into a copy command bound to the department and authentication.
        // The response carries the saved copy returned by the copier, not the source record.
        var savedRecord = recordCopier.copyRecord(request.toCommand(ctx, currentAuth));
        return FinishedSaveResponse.saved(savedRecord);
    }

    // TODO move to /delete/subtree
    @Operation(summary = "Delete record in whole department subtree if there are no holdings in parent departments")
    @PostMapping("/delete-subtree-holdings")
    public ActionResponse deleteSubtreeHoldings(@RequestBody @ValidFormObject RecordHoldingsSubtreeDeletionRequest request,
                                                @CurrentDepartment Department ctx,
                                                UserAuthentication currentAuth) {
        // The command holds only the record, the department and the authentication. The rule about
        // holdings in parent departments is applied by the deleter, not here.
        recordHoldingsSubtreeDeleter.delete(new RecordHoldingsSubtreeDeletionCommand(request.record(),
                ctx,
                currentAuth));
        return FinishedActionResponse.ok();
    }

    @Operation(summary = "Refresh cached record fields and reindex")
    @PostMapping("/refresh")
    public ActionResponse refresh(@RequestBody RecordRefreshRequest request,
                                  @CurrentDepartment Department ctx,
                                  UserAuthentication currentAuth) {
        // This is the only handler in this class that checks a security action itself. If the
        // caller may not run the record utility action on this record, the refresh never starts.
        securityManager.throwIfCannot(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_RECORD, currentAuth, ctx, request.record());
        // The refresher takes a list of ids, so the single record is wrapped as a one-element list
        // of its raw id.
        recordRefresher.process(new RecordsRefreshCommand(List.of(request.record().getId().id()), null));
        // The response always carries the same fixed native text once processing returns.
        return new FinishedActionResponse(Texts.ofNative("Record refresh completed"));
    }

    private RecordEditation createExistingRecordEditation(Record record,
                                                          Department ctx,
                                                          UserAuthentication currentAuth) {
        // Shared by setStatus and setRecordFieldValue. The factory is scoped to the request's
        // department, set to an existing record, and built for the caller's authentication.
        return recordEditationFactory.on(ctx).ofExisting(record).build(currentAuth);
    }

}
