/*
 * Routes field value commands to registered typed converters and checks the type of the payload
 * each one produces. Registrations live in one ordered list that the register methods change:
 * registering a command class first drops any entry for that exact class, then appends the new
 * one. convert picks a registration whose command class accepts the command, casts its converter,
 * runs it, and rejects any payload that is not an instance of the requested type. Because
 * acceptance uses isInstance, a registration for a supertype also matches subtypes, so list order
 * matters when registered classes overlap.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.util.Assert;

public class DefaultFieldValueConverter implements FieldValueConverter {

    /**
     * List order is the lookup order, so when several registered classes accept a command,
     * position decides which converter is tried. The capacity of 6 only sizes the first backing
     * array and is no limit.
     */
    @NonNull
    private final List<ConverterRegistration<?>> converters = new ArrayList<>(6);

    public <COMMAND extends FieldValueCommand> DefaultFieldValueConverter register(
        Class<COMMAND> commandClass, TypedFieldValueConverter<COMMAND, ? extends FieldPayload<?>, ?> converter
    ) {
        register(new ConverterRegistration<>(commandClass, converter));
        return this;
    }

    /**
     * Entries are applied in list order, so a later entry with the same command class replaces an
     * earlier one from the same list.
     */
    public FieldValueConverter register(List<ConverterRegistration<?>> registrations) {
        registrations.forEach(this::register);
        return this;
    }

    public FieldValueConverter register(DefaultFieldValueConverter.ConverterRegistration<?> registration) {
        // Removing first keeps at most one registration per exact command class. The replacement
        // goes to the end, so its priority changes: registering A, then B, then A again leaves the
        // order B, A.
        removeConverterWithCommandClass(registration.commandClass());
        converters.add(registration);
        return this;
    }

    /**
     * The converter is chosen by {@link #isAcceptableConverter}, which checks the command against the command
     * {@link Class} of each {@link DefaultFieldValueConverter.ConverterRegistration}.
     */ @SuppressWarnings("unchecked")
    @Override
    public <PAYLOAD extends FieldPayload<VH>, VH extends ScalarFieldValue<VH, ?>>
    PAYLOAD convert(
        @NonNull FieldValueCommand command, @NonNull FieldType<?> fieldType,
        @NonNull RecordFieldId fieldId, @NonNull Class<PAYLOAD> desiredType
    ) {
        // The unchecked cast relies on each registration pairing a class with a converter for that
        // class, and on lookup having checked that the command is an instance of it. The payload
        // type is not checked until the assertion below.
        TypedFieldValueConverter<FieldValueCommand, PAYLOAD, VH> converter =
            (TypedFieldValueConverter<FieldValueCommand, PAYLOAD, VH>) getConverterForCommand(command);
        PAYLOAD converted = converter.convert(command, fieldType, fieldId);
        // Spring's Assert throws IllegalArgumentException, building the message only on failure. A
        // null payload also fails, because isInstance(null) is false.
        Assert.isInstanceOf(desiredType, converted, () ->
            String.format(
                "Field value %s converted from %s (of type %s) by %s must be instance of %s (converted for %s)",
                converted, command, command.getClass().getSimpleName(), converter.getClass().getSimpleName(),
                desiredType.getSimpleName(), fieldType
            )
        );
        return converted;
    }

    private TypedFieldValueConverter<FieldValueCommand, ?, ?> getConverterForCommand(FieldValueCommand command) {
        // When no registration accepts the command, this throws ItemNotFoundException. Its detail
        // text lists every registration, printed through ConverterRegistration.toString, which
        // helps when a command class was never registered.
        ConverterRegistration<?> registration = ListUtil.findFirstMatching(converters, reg ->
            isAcceptableConverter(command, reg)
        ).orElseThrow(() ->
            new ItemNotFoundException(
                ConverterRegistration.class,
                "command compatible with %s".formatted(command.getClass().getSimpleName()),
                ("There is no field value converter (to convert %s to field value) compatible with %s" +
                    " (all converters for this field are: %s)").formatted(command, command.getClass().getSimpleName(), converters),
                Texts.ofNative("Cannot find field value converter to convert %s to field value".formatted(command))
            )
        );
        return (TypedFieldValueConverter<FieldValueCommand, ?, ?>) registration.converter();
    }

    private boolean isAcceptableConverter(FieldValueCommand command, ConverterRegistration<?> reg) {
        // isInstance matches the exact class and also its subclasses and implementors, so a
        // registration for an interface covers every command that implements it.
        return reg.commandClass().isInstance(command);
    }

    private void removeConverterWithCommandClass(Class<?> commandClass) {
        // Uses exact class equality, not assignability, so registering a subclass never removes a
        // registration for its superclass.
        converters.removeIf(converterRegistration -> converterRegistration.commandClass().equals(commandClass));
    }

    /**
     * Generics tie the converter's command type to the registered class, so a mismatched pair does
     * not compile when built with typed arguments.
     */
    public record ConverterRegistration<COMMAND extends FieldValueCommand>(
        @NonNull Class<COMMAND> commandClass,
        @NonNull TypedFieldValueConverter<COMMAND, ?, ?> converter
    ) {
        @Override
        public String toString() {
            return "ConverterRegistration{for %s by %s}".formatted(
                commandClass().getSimpleName(), converter
            );
        }
    }
}
