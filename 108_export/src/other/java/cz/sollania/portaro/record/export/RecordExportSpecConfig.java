/*
 * Once the Spring application has fully started, registers the Cost and Revenue export record
 * types with the dispatching registrar, but only when the root serial code matcher reports
 * isSutorAll. Both collaborators arrive through the Lombok-generated constructor.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.export.sutor.Cost;
import cz.sollania.portaro.record.export.sutor.Revenue;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@Configuration
@RequiredArgsConstructor
public class RecordExportSpecConfig {

    @NonNull
    private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableConverter;

    @NonNull
    private final RootSerialCodeMatcher rootSerialCodeMatcher;

    /**
     * Listening for ApplicationReadyEvent defers registration until the context is ready, rather
     * than running it during bean creation.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        if(rootSerialCodeMatcher.isSutorAll()) {
            // The integer arguments are passed through unchanged: Cost gets two of them and
            // Revenue one.
            dispatchingRecordToExportableConverter.registerThisAndChildren(Cost.class, 27, 28);
            dispatchingRecordToExportableConverter.registerThisAndChildren(Revenue.class, 31);
        }
    }
}
