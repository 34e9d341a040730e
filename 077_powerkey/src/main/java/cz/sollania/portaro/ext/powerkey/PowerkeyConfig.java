/*
 * Spring configuration that wires three beans: a fixed time zone provider, an ad hoc querier keyed
 * by Department, and the work attendance loader that reads through that querier. The querier's
 * connection string, user and password come from per-department settings. The enabled setting is
 * used twice: the loader checks it before any query, and the querier gets an enabled asserter
 * built from it and labelled with FEATURE_NAME.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databaseproperties.AutodetectedDatabaseConnectionSettingsContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.employee.workattendance.WorkAttendanceReportLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;

import java.time.ZoneId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class PowerkeyConfig {

    /**
     * Label handed to the enabled asserter of the querier.
     */
    public static final String FEATURE_NAME = "PowerKey";

    private final @NonNull SettingLoader settingLoader;
    private final @NonNull DbSpecificsFactory dbSpecificsFactory;

    @Bean
    public StaticProvider<@NonNull ZoneId> powerkeyTimeZoneIdProvider() {
        // Gives the core Czech time zone constant for every department; the querier receives it as
        // its zone provider.
        return StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID);
    }

    @Bean
    public WorkAttendanceReportLoader workAttendanceReportLoader() {
        return new ConditionalEnabledWorkAttendanceReportLoader(
                settingLoader.getDepartmentedProvider(PowerkeySettingKeys.POWERKEY_ENABLED),
                new PowerkeyViewWorkAttendanceReportLoader(powerkeyAdhodQuerier())
        );
    }

    @Bean
    public AdhocQueryer<Department> powerkeyAdhodQuerier() {
        // Every setting is resolved per Department, the querier's context type, so each department
        // can use its own database. The autodetected provider takes the connection string, user
        // and password in that order.
        return AdhocQueryer.create(
                powerkeyTimeZoneIdProvider(),
                settingLoader.getDepartmentedProvider(PowerkeySettingKeys.POWERKEY_ENABLED).toEnabledAsserter(b -> b, FEATURE_NAME, null),
                new AutodetectedDatabaseConnectionSettingsContextualProvider(
                    settingLoader.getDepartmentedProvider(PowerkeySettingKeys.POWERKEY_DB_CONNECTION_STRING).throwingWhenNull(),
                    settingLoader.getDepartmentedProvider(PowerkeySettingKeys.POWERKEY_DB_USER).throwingWhenNull(),
                    settingLoader.getDepartmentedProvider(PowerkeySettingKeys.POWERKEY_DB_PASSWORD).throwingWhenNull()
                ),
                dbSpecificsFactory
        );
    }
}
