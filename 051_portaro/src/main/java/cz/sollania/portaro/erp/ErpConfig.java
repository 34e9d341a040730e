/*
 * Spring configuration that exposes one fond provider for each ERP fond type and two linked-record
 * search loaders built on the work catalog link fonds. Each provider picks, from the fond
 * codebook, the fond that its type's matches predicate accepts. Each search loader takes its fond
 * from the matching provider bean, together with a type id and the converter that turns the found
 * record ids into records.
 */
package cz.sollania.portaro.erp;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.provider.SingleMatchingProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * The fonds of the ERP records (employment, salaries, attendance, work catalog links), each the
 * single fond of its type, and the loaders of the work catalog links of a person or a property.
 */
@Configuration
@RequiredArgsConstructor
public class ErpConfig {

    /**
     * The codebook of all fonds; each provider bean filters it by fond type.
     */
    @NonNull private final Codebook<Fond, Integer> fondLoader;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    /**
     * Used by the search loaders to turn the record ids they find into records, taking the whole
     * id list in one call.
     */
    @NonNull private final Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter;

    @Bean
    public Provider<@NonNull Fond> employmentStatusFondProvider() {
        // throwingWhenNull makes the matching provider fit the non-null Provider type of the bean.
        // Each fond bean below follows the same pattern with its own fond type.
        return SingleMatchingProvider.of(fondLoader, FondType.EMPLOYMENT_STATUS::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> jobFileFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.JOB_FILE::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> salaryRootFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.SALARY::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> monthlySalaryFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.MONTHLY_SALARY::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> hourlySalaryFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.HOURLY_SALARY::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> monthAttendanceFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.MONTH_ATTENDANCE::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> workPositionFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.WORK_POSITION::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> divisionFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.DIVISION::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> personWorkCatalogLinkFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.PERSON_WORK_CATALOG_LINK::matches).throwingWhenNull();
    }

    @Bean
    public Provider<@NonNull Fond> propertyWorkCatalogLinkFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.PROPERTY_WORK_CATALOG_LINK::matches).throwingWhenNull();
    }

    @Bean
    public LinkedRecordSearchLoader personWorkCatalogLinkByUserIdSearchLoader() {
        // Because this class is a proxied @Configuration, calling
        // personWorkCatalogLinkFondProvider() here returns the container's bean rather than a new
        // provider. This loader pairs the person link fond with the person type id.
        return new SpringDbLinkedRecordSearchLoader(jdbcTemplate, personWorkCatalogLinkFondProvider(),
                RecordSutinSpecificFields.FondWorkCatalog.Person.TYPE_ID, idsToRecordsConverter);
    }

    @Bean
    public LinkedRecordSearchLoader propertyWorkCatalogLinkByRecordIdSearchLoader() {
        // Built the same way as the person loader, but with the property link fond and the
        // property type id.
        return new SpringDbLinkedRecordSearchLoader(jdbcTemplate, propertyWorkCatalogLinkFondProvider(),
                RecordSutinSpecificFields.FondWorkCatalog.Property.TYPE_ID, idsToRecordsConverter);
    }
}
