/*
 * Command carrying a date to convert, handled by DateTypedValueConverter.
 */
package cz.sollania.portaro.record.detail.value;

import java.util.Date;

import lombok.NonNull;

public record DateValueCommand(
        @NonNull Date date
) implements FieldValueCommand {


}
