package cz.sollania.portaro.config;

import cz.sollania.portaro.loan.LoanSlotConfig;
import cz.sollania.portaro.loan.request.SlotId;
import cz.sollania.portaro.loan.request.SlotIdToStringConverter;
import cz.sollania.portaro.loan.request.StringToSlotIdConverter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

/**
 * Registers SlotId conversion to and from its string form on top of the imported loan slot
 * configuration.
 */
@Configuration
@Import(LoanSlotConfig.class)
@RequiredArgsConstructor
public class LoanSlotImplConfig {

    @NonNull private final ConverterRegisterer converterRegisterer;

    /**
     * Registration waits for application ready, so the converter registry is used only after the
     * context has fully started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer.registerForStringSerializedAndSeserializedObject(
                SlotId.class,
                new SlotIdToStringConverter(),
                new StringToSlotIdConverter()
        );
    }
}
