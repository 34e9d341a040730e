/*
 * Supplies the loan-slot setup with its database-backed slot availability resolver and lets slot
 * identifiers travel as plain strings. The resolver reads each department's weekday opening-hour
 * settings through the setting loader and combines them with JDBC queries. Once the application
 * has fully started, a pair of converters for SlotId is registered in both directions.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSlotConfig;
import cz.sollania.portaro.loan.availability.timeslot.RecordBasedSlotAvailabilityResolver;
import cz.sollania.portaro.loan.availability.timeslot.SpringDbRecordBasedSlotAvailabilityResolver;
import cz.sollania.portaro.loan.request.SlotId;
import cz.sollania.portaro.loan.request.SlotIdToStringConverter;
import cz.sollania.portaro.loan.request.StringToSlotIdConverter;
import cz.sollania.portaro.opening.OpeningTimeRangesProviderByDayStringProviders;
import cz.sollania.portaro.setting.SettingLoader;

import java.time.DayOfWeek;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@Import(LoanSlotConfig.class)
@RequiredArgsConstructor
public class LoanSlotImplConfig {

    /**
     * Used only after startup, when the application-ready event fires.
     */
    @NonNull private final ConverterRegisterer converterRegisterer;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final SettingLoader settingLoader;

    /**
     * Slots of a department are its opening hours (same day settings as the opening calendar).
     */
    @Bean
    public RecordBasedSlotAvailabilityResolver recordBasedSlotAvailabilityResolver() {
        // Each of the seven days gets its own department-scoped setting provider, so hours are
        // looked up per department and a day can differ between departments. The provider is typed
        // to Department, so the resolver asks for hours by department rather than globally.
        return new SpringDbRecordBasedSlotAvailabilityResolver(jdbcTemplate, new OpeningTimeRangesProviderByDayStringProviders<Department>()
                .withDay(DayOfWeek.MONDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_MONDAY))
                .withDay(DayOfWeek.TUESDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_TUESDAY))
                .withDay(DayOfWeek.WEDNESDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_WEDNESDAY))
                .withDay(DayOfWeek.THURSDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_THURSDAY))
                .withDay(DayOfWeek.FRIDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_FRIDAY))
                .withDay(DayOfWeek.SATURDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_SATURDAY))
                .withDay(DayOfWeek.SUNDAY, settingLoader.getDepartmentedProvider(SettingKeys.LIBRARY_OPENING_SUNDAY)));
    }

    /**
     * Registering on ApplicationReadyEvent instead of during bean creation means it happens after
     * the whole context, including the registerer's own dependencies, is up.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Both directions are given together so a SlotId written out as a string can be parsed
        // back into an equal SlotId.
        converterRegisterer.registerForStringSerializedAndSeserializedObject(
                SlotId.class,
                new SlotIdToStringConverter(),
                new StringToSlotIdConverter()
        );
    }
}
