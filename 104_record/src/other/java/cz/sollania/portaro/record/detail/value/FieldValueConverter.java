/*
 * Maps command classes to typed converters and dispatches each command to the matching one.
 * Registrations sit in an ordered list in which each command class appears at most once. convert
 * takes the first registration whose class accepts the command and runs its converter. It then
 * checks that the result has the caller's desired type before casting.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.util.Assert;

@NoArgsConstructor
public class FieldValueConverter {

    private final List<ConverterRegistration<?>> converters = new ArrayList<>(6);

    public <COMMAND extends FieldValueCommand> FieldValueConverter register(
            Class<COMMAND> commandClass,
            TypedFieldValueConverter<COMMAND, ? extends FieldValueHolder> converter
    ) {
        register(new ConverterRegistration(commandClass, converter));
        return this;
    }

    public FieldValueConverter register(List<ConverterRegistration<?>> registrations) {
        registrations.forEach(this::register);
        return this;
    }

    /**
     * Removing the old entry before appending means re-registering a class replaces its converter
     * and moves it to the end of the lookup order; registering StringValueCommand twice, for
     * example, leaves only the second converter.
     */
    public FieldValueConverter register(ConverterRegistration<?> registration) {
        removeConverterWithCommandClass(registration.commandClass());
        converters.add(registration);
        return this;
    }

    public <VAL extends FieldValueHolder> VAL convert(
            FieldValueCommand command,
            Class<VAL> desiredType
    ) {
        TypedFieldValueConverter<FieldValueCommand, ?> converter = getConverterForCommand(command);
        FieldValueHolder converted = converter.convert(command);
        // Spring's Assert throws IllegalArgumentException when the converted value is not a
        // desiredType, so the unchecked cast below runs only on a matching result.
        Assert.isInstanceOf(
                desiredType,
                converted,
                String.format("Field value %s converted from %s (of type %s) by %s must be instance of %s", converted, command, command.getClass().getSimpleName(), converter.getClass().getSimpleName(), desiredType.getSimpleName())
        );
        return (VAL) converted;
    }

    private TypedFieldValueConverter<FieldValueCommand, ?> getConverterForCommand(FieldValueCommand command) {
        // Matching uses isInstance, so a registration for a supertype also accepts subclass
        // commands, and when several match, the earliest in the list wins; with no match an
        // ItemNotFoundException naming the command is thrown.
        ConverterRegistration<?> registration = ListUtil.getFirstMatching(converters, reg -> isAcceptableConverter(command, reg))
                .orElseThrow(() -> new ItemNotFoundException(
                        ConverterRegistration.class,
                        "command compatible with %s".formatted(command.getClass().getSimpleName()),
                        Texts.ofNative("Cannot find field value converter to convert %s to field value".formatted(command))
                ));
        return (TypedFieldValueConverter<FieldValueCommand, ?>) registration.converter();
    }

    private boolean isAcceptableConverter(FieldValueCommand command, ConverterRegistration<?> reg) {
        boolean is = reg.commandClass().isInstance(command);
        return is;
    }

    private void removeConverterWithCommandClass(Class<?> commandClass) {
        // Classes are compared exactly, so registering a subclass does not displace its superclass
        // entry.
        converters.removeIf(converterRegistration -> converterRegistration.commandClass().equals(commandClass));
    }

    public record ConverterRegistration<COMMAND extends FieldValueCommand>(
            @NonNull Class<COMMAND> commandClass,
            @NonNull TypedFieldValueConverter<COMMAND, ?> converter
    ) {


    }

}
