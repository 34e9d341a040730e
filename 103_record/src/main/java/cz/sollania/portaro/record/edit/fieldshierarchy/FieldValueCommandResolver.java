package cz.sollania.portaro.record.edit.fieldshierarchy;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.BooleanValueCommand;
import cz.sollania.portaro.record.detail.value.DateRangeValueCommand;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.DatetimeRangeValueCommand;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.InstantValueCommand;
import cz.sollania.portaro.record.detail.value.NumberValueCommand;
import cz.sollania.portaro.record.detail.value.StringValueCommand;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.ConversionService;
import org.springframework.util.Assert;

/**
 * Resolves a {@link FieldValueCommand} from a {@link SetFieldValueRequest}.
 */
@RequiredArgsConstructor
public class FieldValueCommandResolver {

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;

    /**
     * Resolves a {@link FieldValueCommand} based on the provided request and context.
     * The field type is loaded by its ID first.
     * @param setFieldValueRequest The request containing the value to set.
     * @param fieldTypeId The ID of the field type to resolve.
     * @param ctx The context of the department.
     * @param currentAuth The current user authentication.
     * @return A FieldValueCommand representing the resolved value.
     */
    @NonNull
    public FieldValueCommand resolveCommand(
            @NonNull SetFieldValueRequest setFieldValueRequest,
            @NonNull FieldTypeId fieldTypeId,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        final FieldType<?> fieldType = fieldTypeLoader.getById(fieldTypeId);
        return this.resolveCommand(setFieldValueRequest, fieldType, ctx, currentAuth);
    }

    /**
     * Resolves a {@link FieldValueCommand} based on the provided request and context.
     * @param setFieldValueRequest The request containing the value to set.
     * @param type The field type to resolve.
     * @param ctx The context of the department.
     * @param currentAuth The current user authentication.
     * @return A FieldValueCommand representing the resolved value.
     */
    @NonNull
    public FieldValueCommand resolveCommand(
            @NonNull SetFieldValueRequest setFieldValueRequest,
            @NonNull FieldType<?> type,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // Exhaustive over the sealed interface, so adding a permitted subtype fails compilation
        // here until a case is added.
        return switch (setFieldValueRequest) {
            case ReferenceFieldValue referenceFieldValue -> resolveReferenceFieldValue(referenceFieldValue, ctx, currentAuth);
            case ContentFieldValue<?> contentFieldValue -> resolveContentFieldValue(contentFieldValue, type, ctx, currentAuth);
        };
    }

    /**
     * Resolves a {@link FieldValueCommand} for a reference field value.
     *
     * @param referenceFieldValue The reference field value to resolve.
     * @param ctx The department context.
     * @param currentAuth The current user authentication.
     * @return A DetailedRecordValueCommand representing the resolved value.
     */
    private DetailedRecordValueCommand resolveReferenceFieldValue(
            ReferenceFieldValue referenceFieldValue,
            Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        return new DetailedRecordValueCommand(
                recordLoader.getById(referenceFieldValue.recordId()),
                ctx,
                currentAuth
        );
    }

    /**
     * Resolves a {@link FieldValueCommand} for a content field value.
     *
     * @param contentFieldValue The content field value to resolve.
     * @param type The field type of the value.
     * @param ctx The department context.
     * @return A FieldValueCommand representing the resolved value.
     */
    private FieldValueCommand resolveContentFieldValue(
            ContentFieldValue<?> contentFieldValue,
            FieldType<?> type,
            Department ctx,
            UserAuthentication currentAuth
    ) {
        // Datatype checks run before the String fallback, so a string value for a date field is
        // converted rather than stored as text.
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATE)) {
            // A converter returning null for the input fails here with a NullPointerException
            // instead of producing a command with no value.
            return new DateValueCommand(Objects.requireNonNull(conversionService.convert(contentFieldValue.value(), LocalDate.class)), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATETIME)) {
            return new InstantValueCommand(Objects.requireNonNull(conversionService.convert(contentFieldValue.value(), Instant.class)), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATE_RANGE)) {
            return new DateRangeValueCommand(Objects.requireNonNull(conversionService.convert(contentFieldValue.value(), DateRange.class)), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.DATETIME_RANGE)) {
            return new DatetimeRangeValueCommand(Objects.requireNonNull(conversionService.convert(contentFieldValue.value(), DatetimeRange.class)), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.BOOLEAN)) {
            // The cast throws ClassCastException if JSON delivered anything but true or false, for
            // example the string "true".
            return new BooleanValueCommand(Objects.requireNonNull((Boolean) contentFieldValue.value()), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER)) {
            // Integer fields accept only Integer; a JSON number such as 3.0 arrives as Double and
            // is rejected here.
            Assert.isInstanceOf(Integer.class, contentFieldValue.value());
            return new NumberValueCommand(BigDecimal.valueOf((Integer) contentFieldValue.value()), ctx, currentAuth);
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_2) ||
            type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_4)) {
            // a decimal number may arrive from JSON either as Integer or as Double
            switch (contentFieldValue.value()) {
                case Integer i -> {
                    return new NumberValueCommand(BigDecimal.valueOf(i), ctx, currentAuth);
                }
                case Double d -> {
                    // BigDecimal.valueOf uses the double's shortest string form, so 1.1 becomes
                    // 1.1 rather than its binary expansion.
                    return new NumberValueCommand(BigDecimal.valueOf(d), ctx, currentAuth);
                }
                // Strings and longs are rejected for decimal fields, even if they hold a numeric
                // text.
                default -> throw new IllegalArgumentException("Unexpected value type: " + contentFieldValue.value().getClass());
            }
        }
        if (type.getValueDatatypeOrThrow().equals(CoreConstants.Datatype.NUMBER_DECIMAL_6)) {
            throw new UnsupportedOperationException("Number with precision 6 is not supported");
        }
        // Reached for every datatype not handled above; only a String value yields a command, any
        // other value type falls through to the exception.
        if (contentFieldValue.value() instanceof String s) {
            return new StringValueCommand(s, ctx, currentAuth);
        }
        throw new UnsupportedOperationException("Field value object %s (type %s) is not supported".formatted(
                contentFieldValue.value(), contentFieldValue.value().getClass().getSimpleName()
        ));
    }
}
