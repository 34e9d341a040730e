package cz.sollania.portaro.record.bulkedit.simple;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.bulkedit.ActualFieldBulkeditValueCommand;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand;
import cz.sollania.portaro.record.bulkedit.FieldBulkeditValueCommand;
import cz.sollania.portaro.record.bulkedit.FieldReusingCommand;
import cz.sollania.portaro.record.bulkedit.FieldSetCommand;
import cz.sollania.portaro.record.bulkedit.SubfieldsFieldBulkeditValueCommand;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * This object allows to edit a field and its all existing occurrences of a set of records.
 * This means that if the edited field is a repeatable field, then all its occurrences both in terms of existence of that field itself
 * and its existence as a subfield in a field at a higher level of the hierarchy will be edited.
 * This also means that if a field is edited in a group of records but it does not exist in some other records of the group yet,
 * then the field will be created/allocated in those other records.
 */
public record SimpleRecordBulkEditRequest(
        @NotEmpty @NonNull List<@Valid FieldSimpleBulkeditRequest> fieldEditRequests,
        @Nullable List<UUID> additionalInvalidatingRecords) {

    /**
     * Converts each simple request into one nested bulkedit command tree, one command per request,
     * in request order.
     */
    public List<FieldBulkeditCommand> mapSimpleToComplex(@NonNull FieldValueCommandResolver fieldValueCommandResolver,
                                                         Department ctx, UserAuthentication currentAuth) {
        return ListUtil.convert(fieldEditRequests, req -> {
            FieldId fieldId = req.id();
            // The field id is split into its hierarchy segments, outermost first, so that each
            // level gets its own nested command.
            ListCutter<FieldId> toProcess = ListCutter.ofLinkedListOf(fieldId.asSegments());
            // The value is resolved once per request against the full field id's type, then placed
            // only at the innermost level.
            FieldValueCommand finalValue = mapFieldValueCommand(ctx, currentAuth, fieldId,  req.setFieldValueRequest(), fieldValueCommandResolver);
            return getFieldComplexBulkeditCmds(toProcess, finalValue);
        });
    }

    private static FieldValueCommand mapFieldValueCommand(Department ctx,
                                                          UserAuthentication currentAuth,
                                                          FieldId fieldId,
                                                          @NotNull SetFieldValueRequest setFieldValueRequest,
                                                          @NonNull FieldValueCommandResolver fieldValueCommandResolver) {
        return fieldValueCommandResolver
                .resolveCommand(setFieldValueRequest, fieldId.toFieldTypeId(), ctx, currentAuth);
    }

    /**
     * Once the last segment is consumed, the final value is attached directly; otherwise the
     * remaining segments become subfield commands wrapped as this level's value.
     */
    private static FieldBulkeditValueCommand createValueCmd(ListCutter<FieldId> toProcess, FieldValueCommand finalValue) {
        if (!toProcess.hasRemainingItems()) {
            return new ActualFieldBulkeditValueCommand(finalValue);
        } else {
            FieldBulkeditCommand field = getFieldComplexBulkeditCmds(toProcess, finalValue);
            return new SubfieldsFieldBulkeditValueCommand(List.of(field));
        }
    }

    @NonNull
    private static FieldBulkeditCommand getFieldComplexBulkeditCmds(ListCutter<FieldId> toProcess,
                                                                    FieldValueCommand finalValue) {
        // Consumes one segment, so the mutual recursion with createValueCmd ends after exactly as
        // many levels as the id has segments.
        FieldId currentFieldId = toProcess.cutFirst();
        // Reuses the existing occurrence of this field id where present, which is how fields
        // already in a record are edited rather than duplicated.
        FieldReusingCommand reusing = new FieldReusingCommand(null, currentFieldId, null);
        FieldSetCommand fct = new FieldSetCommand(currentFieldId.toFieldTypeId(), createValueCmd(toProcess, finalValue));
        return new FieldBulkeditCommand(List.of(reusing), fct);
    }

}
