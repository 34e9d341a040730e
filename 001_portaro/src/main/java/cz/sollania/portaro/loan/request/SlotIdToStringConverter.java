/*
 * Spring converter that turns a SlotId back into its raw string, the reverse of
 * StringToSlotIdConverter.
 */
package cz.sollania.portaro.loan.request;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class SlotIdToStringConverter implements Converter<SlotId, String> {

    @Override
    public String convert(@NonNull SlotId source) {
        return source.value();
    }
}
