/*
 * Spring configuration that imports the calendar configuration and, once the application is ready,
 * registers converters that turn UUID ids into calendar event labels and calendar events through
 * the injected loaders.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.calendar.CalendarConfig;
import cz.sollania.portaro.calendar.CalendarEvent;
import cz.sollania.portaro.calendar.CalendarEventLabel;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

@Configuration
@Import({CalendarConfig.class})
@AllArgsConstructor
public class CalendarImplConfig {
    // Lombok adds a null check for these fields to the generated constructor, so a missing
    // collaborator fails at startup.
    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final ByIdLoadable<CalendarEventLabel, UUID> calendarEventLabelLoader;
    @NonNull
    private final ByIdLoadable<CalendarEvent, UUID> calendarEventLoader;

    // Runs once, after the context has fully started.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // The calls are chained, so each registration returns the registerer for the next.
        converterRegisterer
                .registerForUuidId(CalendarEventLabel.class, calendarEventLabelLoader)
                .registerForUuidId(CalendarEvent.class, calendarEventLoader);
    }
}
