/*
 * Registers the Cost and Revenue export types with the dispatching registrar once the application
 * is ready. Spring supplies both collaborators through the Lombok-generated constructor, and
 * registration depends on the serial-code matcher.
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

    @NonNull private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableConverter;
    @NonNull private final RootSerialCodeMatcher rootSerialCodeMatcher;

    /**
     * Listening for ApplicationReadyEvent defers registration until the context is fully started,
     * after the registrar bean exists.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // When isSutorAll is false, neither type is registered, so neither can be exported.
        if (rootSerialCodeMatcher.isSutorAll()) {
            dispatchingRecordToExportableConverter.registerThisAndChildren(27, Cost.class);
            dispatchingRecordToExportableConverter.registerThisAndChildren(31, Revenue.class);
        }
    }

}
