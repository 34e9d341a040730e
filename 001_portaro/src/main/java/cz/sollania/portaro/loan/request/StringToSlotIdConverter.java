/*
 * Spring converter that wraps a raw string into a SlotId without checking its content.
 */
package cz.sollania.portaro.loan.request;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class StringToSlotIdConverter implements Converter<String, SlotId> {

    @Override
    public SlotId convert(@NonNull String source) {
        return new SlotId(source);
    }
}
