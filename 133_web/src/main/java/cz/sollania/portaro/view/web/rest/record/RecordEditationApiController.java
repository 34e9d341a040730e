/*
 * REST endpoints for the interactive editing of a single record, whether existing or new, held as
 * a server-side editation object. A client first POSTs to create an editation, which is built by
 * the record editation factory, wrapped with interaction settings such as the revision saving
 * policy, and stored in the repository. Later calls name that editation in the path and change it:
 * they add, set, clear, regenerate, move or delete fields, change the fond, publish, save or
 * delete the record. Field changes go through the shared field editor as command objects, while
 * moves and fond changes are made directly on the editation. Every endpoint answers with a freshly
 * built viewable form of the editation, so the client always sees the state after its change.
 */
package cz.sollania.portaro.view.web.rest.record;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.edit.FieldCreationCommand;
import cz.sollania.portaro.record.edit.FieldDeletionCommand;
import cz.sollania.portaro.record.edit.FieldEditationCommand;
import cz.sollania.portaro.record.edit.FieldMovementCommand;
import cz.sollania.portaro.record.edit.FieldRegenerateCommand;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicyRequest;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationFactory.FinalBuilder;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.record.view.UserInteractionRecordEditation;
import cz.sollania.portaro.record.view.UserInteractionRecordEditationFactory;
import cz.sollania.portaro.record.view.ViewableRecordEditation;
import cz.sollania.portaro.record.view.ViewableRecordEditationFactory;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_CREATE_OF_FOND;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_EDIT;
import static cz.sollania.portaro.record.edit.FieldCreationCommand.ofAppending;
import static java.util.Objects.requireNonNullElse;
import static java.util.Optional.ofNullable;

@Hidden
@RequestMapping("/api/record-editations")
@ResponseBody @AllArgsConstructor
public class RecordEditationApiController extends GenericApiController {

    /**
     * Builds the underlying editation for an existing record, or for a new one in a chosen fond;
     * only createEditation uses it.
     */
    @NonNull private final RecordEditationFactory recordEditationFactory;
    /**
     * Holds the interaction-wrapped editations built by createEditation, keyed by a String.
     */
    @NonNull private final Repository<UserInteractionRecordEditation, String> recordEditationRepository;
    @NonNull private final RecordDeleter recordDeleter;

    /**
     * Supplies the fonds the current user may edit; a new record with no forced fond gets the
     * first of these that matches the requested subkind.
     */
    @NonNull private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    /**
     * Turns a client SetFieldValueRequest into a typed value command, using the field type that
     * each endpoint resolves first.
     */
    @NonNull private final FieldValueCommandResolver fieldValueCommandResolver;

    @NonNull private final ViewableRecordEditationFactory viewableRecordEditationFactory;
    @NonNull private final UserInteractionRecordEditationFactory userInteractionRecordEditationFactory;

    /**
     * Used only by the v2 set endpoint, which has a FieldId but no looked-up field, so it must
     * load the field type itself.
     */
    @NonNull private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    /**
     * Carries out the create, edit, delete and regenerate commands; the move endpoints call the
     * editation directly instead.
     */
    @NonNull private final RecordFieldEditor recordFieldEditor;

    /**
     * Returns the current view of an editation, but only if the user may still edit the record and
     * create records in its fond.
     */
    @GetMapping("{editation}")
    public ViewableRecordEditation getEditation(@PathVariable UserInteractionRecordEditation editation, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The view is built before the checks because the fond check needs the fond the view
        // reports; if a check fails, the view is discarded and not returned.
        ViewableRecordEditation recordEditation = viewableRecordEditationFactory.create(editation, currentDepartment, currentAuth);
        securityManager.throwIfCannot(RECORD_EDIT, currentAuth, currentDepartment, editation.getRecord());
        securityManager.throwIfCannot(RECORD_CREATE_OF_FOND, currentAuth, currentDepartment, recordEditation.fond());
        return recordEditation;
    }

    /**
     * Starts a new editation: with a record in the body it edits that record, without one it
     * creates a new record in a resolved fond.
     */
    @PostMapping
    public ViewableRecordEditation createEditation(@RequestBody RecordEditationParams params, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The edit permission is checked only for an existing record; for a new record, permission
        // comes from fond resolution instead.
        if (params.record() != null) {
            securityManager.throwIfCannot(RECORD_EDIT, currentAuth, ctx, params.record());
        }
        var recordAddingBuilder = recordEditationFactory.on(ctx);
        // A new record gets default initial values first, then, for both kinds, the custom initial
        // values from the request are applied on top.
        FinalBuilder builder = params.record() != null ? // new and existing record editation is supported in this method
                recordAddingBuilder.ofExisting(params.record()) :
                recordAddingBuilder
                        .ofNew(resolveFondForNewRecord(params.subkind(), ofNullable(params.forcedFond()), currentAuth, ctx))
                        .withDefaultInitialValuesFilled();

        RecordEditation editation = builder.withCustomInitialValues(params.initialValues()).build(currentAuth);

        UserInteractionRecordEditationFactory.Builder interactionBuilder = userInteractionRecordEditationFactory.on(ctx, editation, currentAuth);
        // With no policy in the request, the default is the same as AFTER_EACH_CHANGE_WHEN_DRAFT;
        // MANUAL_ONLY leaves the builder as it is, so no automatic saving is added.
        if (params.revisionSavingPolicy != null) {
            interactionBuilder = switch (params.revisionSavingPolicy()) {
                case MANUAL_ONLY -> interactionBuilder;
                case AFTER_EACH_CHANGE_WHEN_DRAFT -> interactionBuilder.withRevisionSavingAfterEachChangeWhenDraft(ctx);
                case AFTER_EACH_CHANGE_ALWAYS -> interactionBuilder.withRevisionSavingAfterEachChangeAlways(ctx);
            };
        } else {
            interactionBuilder = interactionBuilder.withRevisionSavingAfterEachChangeWhenDraft(ctx);
        }

        // emptyFieldsCompletion is never null here, because the params constructor turns a missing
        // value into true.
        var userInteractionRecordEditation = interactionBuilder
                .withEmptyFieldsAutoCompling(params.emptyFieldsCompletion())
                .withRootFond(params.rootFond())
                .build();

        // The editation is stored before its view is returned, so the stored object is the one
        // later calls with this editation in the path work on.
        recordEditationRepository.save(userInteractionRecordEditation);
        return viewableRecordEditationFactory.create(userInteractionRecordEditation, ctx, currentAuth);
    }

    /**
     * Picks the fond for a new record: a forced fond is used only if the user may create records
     * in it, otherwise the search falls back to the user's editable fonds.
     */
    private Fond resolveFondForNewRecord(@NonNull String subkind, @NonNull Optional<Fond> forcedFond, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        if (forcedFond.isPresent()) {
            Fond fond = forcedFond.get();
            securityManager.throwIfCannot(RECORD_CREATE_OF_FOND, currentAuth, ctx, fond);
            return fond;
        }

        // The first editable fond of the given subkind wins, so the order the loader returns
        // decides the choice; if none match, the user is denied access rather than given some
        // other fond.
        return currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx).stream()
                .filter(editableFond -> FondTypeResolver.isOfSubkind(editableFond, subkind))
                .findFirst()
                .orElseThrow(() -> new AccessDeniedException(Texts.ofNative("User has not any editable fonds of %s type".formatted(subkind))));
    }

    /**
     * Appends a new top-level field of the given code under an id chosen by the client; the PUT is
     * keyed by that id.
     */
    @PutMapping("{editation}/fields/{fieldId}")
    public ViewableRecordEditation newTopfield(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @RequestParam("code") String code, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The field type comes from the code alone, because a top-level field has no parent type
        // to derive it from.
        FieldTypeId fieldTypeId = FieldTypeId.top(code);
        // The command is set not to reuse an existing field and to use the client's UUID as the
        // new field's id, so the client can address the field right away.
        FieldCreationCommand command = ofAppending(fieldTypeId).notReuseExisting().settingCustomId(fieldId);
        recordFieldEditor.getOrCreateField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Appends a subfield to an existing top-level field; the subfield's type is derived from the
     * parent's type plus the code.
     */
    @PutMapping("{editation}/fields/{fieldId}/{subfieldId}")
    public ViewableRecordEditation newSubfield(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @PathVariable UUID subfieldId, @RequestParam("code") String code, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Only top-level fields are searched by fieldId; a missing parent gives
        // ItemNotFoundException before anything is created.
        Field<?> field = editation.getFirstField(By.id(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        FieldTypeId fieldTypeId = field.getType().getFieldTypeId().sub(code);
        // The parent's record field id tells the append command where to attach the new subfield.
        FieldCreationCommand command = ofAppending(field.getRecordFieldId(), fieldTypeId).notReuseExisting().settingCustomId(subfieldId);
        recordFieldEditor.getOrCreateField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Sets the value of a top-level field found by its UUID; the request is turned into a value
     * command matching that field's type.
     */
    @PostMapping("{editation}/fields/{fieldId}")
    public ViewableRecordEditation setFieldValue(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @RequestBody SetFieldValueRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstField(By.id(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        FieldValueCommand valueCommand = fieldValueCommandResolver.resolveCommand(request, field.getType(), ctx, currentAuth);
        // The edit may create missing parent fields, and edits of influencer fields are preferred;
        // the exact meaning of both flags lives in the command and editor.
        FieldEditationCommand command = FieldEditationCommand
                .of(editation.getRecord(), field.getFieldId(), valueCommand)
                .createMissingHierarchy().preferInfluencerFieldEditation();
        recordFieldEditor.editField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Sets a subfield's value, or clears it when the body is absent; the body is optional only for
     * this reason.
     */
    @PostMapping("{editation}/fields/{fieldId}/{subfieldId}")
    public ViewableRecordEditation setSubfieldValue(@PathVariable @NonNull UserInteractionRecordEditation editation, @PathVariable @NonNull UUID fieldId, @PathVariable @NonNull UUID subfieldId, @RequestBody(required = false) SetFieldValueRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The path fieldId then subfieldId must match a real parent and child; the error reports
        // both ids joined by a dot, like "p.s".
        Field<?> field = editation.getFirstField(By.id(fieldId), By.id(subfieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, "%s.%s".formatted(fieldId, subfieldId)));

        // A missing body clears the value only: the subfield and its empty parent stay in place,
        // and a missing hierarchy is not ignored.
        if (request == null) {
            var command = FieldDeletionCommand
                    .of(editation.getRecord(), field.getFieldId())
                    .clearOnly().notIgnoreMissingHierarchy()
                    .preferInfluencerFieldDeletion()
                    .notDeleteAlsoEmptyHierarchy();
            recordFieldEditor.deleteField(editation, command);
        } else {
            FieldValueCommand valueCommand = fieldValueCommandResolver.resolveCommand(request, field.getType(), ctx, currentAuth);
            FieldEditationCommand command = FieldEditationCommand
                    .of(editation.getRecord(), field.getFieldId(), valueCommand)
                    .createMissingHierarchy().preferInfluencerFieldEditation();
            recordFieldEditor.editField(editation, command);
        }

        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Version 2 addresses the field by a structured FieldId, without first looking the field up,
     * so the field need not exist yet.
     */
    @PostMapping("/v2/{editation}/fields/{fieldId}")
    public ViewableRecordEditation setFieldValueByFieldId(@PathVariable @NonNull UserInteractionRecordEditation editation, @PathVariable @NonNull FieldId fieldId, @RequestBody(required = false) SetFieldValueRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // Clearing here ignores a missing hierarchy, because with no prior lookup the field may
        // simply not be there; the UUID endpoints instead treat that as an error.
        if (request == null) {
            var command = FieldDeletionCommand
                    .of(editation.getRecord(), fieldId)
                    .clearOnly().ignoreMissingHierarchy()
                    .preferInfluencerFieldDeletion()
                    .notDeleteAlsoEmptyHierarchy();
            recordFieldEditor.deleteField(editation, command);
        } else {
            // With no field object at hand, the field type is loaded from the type id held in the
            // FieldId; the value is then resolved against that type.
            FieldType<?> fieldType = fieldTypeLoader.getById(fieldId.toFieldTypeId());
            FieldValueCommand valueCommand = fieldValueCommandResolver.resolveCommand(request, fieldType, ctx, currentAuth);
            FieldEditationCommand command = FieldEditationCommand
                    .of(editation.getRecord(), fieldId, valueCommand)
                    .createMissingHierarchy().preferInfluencerFieldEditation();
            recordFieldEditor.editField(editation, command);
        }

        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * A body-less clear of a subfield's value, the same as POSTing to the subfield with no body.
     */
    @PostMapping("{editation}/fields/{fieldId}/{subfieldId}/clear")
    public ViewableRecordEditation clearSubfieldValue(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @PathVariable UUID subfieldId, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstField(By.id(fieldId), By.id(subfieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, "%s.%s".formatted(fieldId, subfieldId)));
        var command = FieldDeletionCommand
                .of(editation.getRecord(), field.getFieldId())
                .clearOnly().notIgnoreMissingHierarchy()
                .preferInfluencerFieldDeletion()
                .notDeleteAlsoEmptyHierarchy();
        recordFieldEditor.deleteField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Asks the editor to regenerate one field's value; the field is named by FieldId and is not
     * looked up in the editation first.
     */
    @PostMapping("{editation}/fields/{fieldId}/regenerate")
    public ViewableRecordEditation regenerateFieldValue(@PathVariable UserInteractionRecordEditation editation, @PathVariable FieldId fieldId, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        FieldRegenerateCommand command = FieldRegenerateCommand.of(editation.getRecord(), fieldId);
        recordFieldEditor.regenerateField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Removes a top-level field, unlike the clear endpoints, and also removes any hierarchy the
     * removal leaves empty.
     */
    @DeleteMapping("{editation}/fields/{fieldId}")
    public ViewableRecordEditation deleteField(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstField(By.id(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        var command = FieldDeletionCommand
                .of(editation.getRecord(), field.getFieldId())
                .notIgnoreMissingHierarchy().preferInfluencerFieldDeletion()
                .deleteAlsoEmptyHierarchy();
        recordFieldEditor.deleteField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Same removal as deleteField, but the field is found by FieldId anywhere in the tree through
     * the recursive search, not only among top-level fields.
     */
    @DeleteMapping("/v2/{editation}/fields/{fieldId}")
    public ViewableRecordEditation deleteFieldByFieldId(@PathVariable UserInteractionRecordEditation editation, @PathVariable FieldId fieldId, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstFieldRecursive(By.fieldId(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        var command = FieldDeletionCommand
                .of(editation.getRecord(), field.getFieldId())
                .notIgnoreMissingHierarchy().preferInfluencerFieldDeletion()
                .deleteAlsoEmptyHierarchy();
        recordFieldEditor.deleteField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * The subfield is found by its own UUID through the recursive search; fieldId takes no part in
     * that lookup.
     */
    @DeleteMapping("{editation}/fields/{fieldId}/{subfieldId}")
    public ViewableRecordEditation deleteSubfield(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @PathVariable UUID subfieldId, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstFieldRecursive(By.id(subfieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        var command = FieldDeletionCommand
                .of(editation.getRecord(), field.getFieldId())
                .notIgnoreMissingHierarchy().preferInfluencerFieldDeletion()
                .deleteAlsoEmptyHierarchy();
        recordFieldEditor.deleteField(editation, command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Moves a subfield one step within its parent; only the exact string "up" moves it up, and any
     * other value moves it down.
     */
    @PostMapping("{editation}/fields/{fieldId}/{subfieldId}/move/{direction}")
    public ViewableRecordEditation moveSubfield(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @PathVariable UUID subfieldId, @PathVariable String direction, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstField(By.id(fieldId), By.id(subfieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, "%s.%s".formatted(fieldId, subfieldId)));
        var command = direction.equals("up") ? FieldMovementCommand.up(field.getFieldId()) : FieldMovementCommand.down(field.getFieldId());
        // The move is applied directly on the editation, not through the field editor used by the
        // other field endpoints.
        editation.moveFields(command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Moves a top-level field one step, with the same up-or-down rule as moveSubfield.
     */
    @PostMapping("{editation}/fields/{fieldId}/move/{direction}")
    public ViewableRecordEditation moveField(@PathVariable UserInteractionRecordEditation editation, @PathVariable UUID fieldId, @PathVariable String direction, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        Field<?> field = editation.getFirstField(By.id(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        var command = direction.equals("up") ? FieldMovementCommand.up(field.getFieldId()) : FieldMovementCommand.down(field.getFieldId());
        editation.moveFields(command);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Switches the editation to another fond; the fond comes from the path and is applied as
     * given.
     */
    @PostMapping("{editation}/fond/{fond}")
    public ViewableRecordEditation setFond(@PathVariable UserInteractionRecordEditation editation, @PathVariable Fond fond, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        editation.changeFond(fond);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Publishing needs permission to create records in the editation's current fond, so a fond set
     * by setFond is the one checked.
     */
    @PostMapping("{editation}/publish")
    public ViewableRecordEditation publishRecord(@PathVariable UserInteractionRecordEditation editation, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(RECORD_CREATE_OF_FOND, currentAuth, ctx, editation.getFond());
        editation.publish(ctx, currentAuth);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Saves through the editation only if it reports changes; an unmodified editation is left
     * alone, and the view is returned either way.
     */
    @PostMapping("{editation}/save")
    public ViewableRecordEditation saveRecord(@PathVariable UserInteractionRecordEditation editation, @CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        editation.saveIfModified(ctx, currentAuth);
        return viewableRecordEditationFactory.create(editation, ctx, currentAuth);
    }

    /**
     * Deletes the record behind the editation; the current department is passed both as the
     * one-element set and as the context.
     */
    @DeleteMapping("{editation}/delete")
    public ViewableRecordEditation deleteRecord(@PathVariable UserInteractionRecordEditation editation, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {

        // The second set argument is empty; its meaning is defined by RecordDeletionCommand.
        var command = new RecordDeletionCommand(editation.getRecord(), Set.of(currentDepartment), Set.of(), currentDepartment, currentAuth);

        recordDeleter.delete(command);
        // The view is still built from the editation after deletion, so the client gets the
        // editation's state once the record is gone.
        return viewableRecordEditationFactory.create(editation, currentDepartment, currentAuth);
    }

    /**
     * Request body for createEditation; the JSON key "fond" maps to forcedFond, and the other keys
     * match the component names.
     */
    public record RecordEditationParams(
            @NonNull String subkind,
            @Nullable cz.sollania.portaro.record.Record record,
            @Nullable Fond forcedFond,
            @Nullable Fond rootFond,
            @Nullable RecordAutoSavingPolicyRequest revisionSavingPolicy,
            @NonNull Boolean emptyFieldsCompletion,
            @Nullable Map<String, SetFieldValueRequest> initialValues
    ) {

        @JsonCreator
        public RecordEditationParams(
                @JsonProperty("subkind") @NonNull String subkind,
                @JsonProperty("record") @Nullable cz.sollania.portaro.record.Record record,
                @JsonProperty("fond") @Nullable Fond forcedFond,
                @JsonProperty("rootFond") @Nullable Fond rootFond,
                @JsonProperty("revisionSavingPolicy") @Nullable RecordAutoSavingPolicyRequest revisionSavingPolicy,
                @JsonProperty("emptyFieldsCompletion") @Nullable Boolean emptyFieldsCompletion,
                @JsonProperty("initialValues") @Nullable Map<String, SetFieldValueRequest> initialValues
        ) {

            this.subkind = subkind;
            this.record = record;
            this.forcedFond = forcedFond;
            this.rootFond = rootFond;
            this.revisionSavingPolicy = revisionSavingPolicy;
            // missing flag means completion is enabled
            this.emptyFieldsCompletion = requireNonNullElse(emptyFieldsCompletion, true);
            // initialValues may stay null here; it is passed to the editation builder as it is.
            this.initialValues = initialValues;
        }
    }

}
