/*
 * Spring configuration that registers the TimeslotOccupationLoader bean as a
 * SpringDbTimeslotOccupationLoader, built from the injected JDBC operations and QueryFactory.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.loan.timeslot.SpringDbTimeslotOccupationLoader;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Beans of loans in time slots.
 */
@Configuration
@RequiredArgsConstructor
public class LoanSlotConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    /**
     * The bean takes its name from the method, timeslotOccupationLoader, and is a singleton under
     * Spring's default scope.
     */
    @Bean
    public TimeslotOccupationLoader timeslotOccupationLoader() {
        return new SpringDbTimeslotOccupationLoader(jdbcTemplate, queryFactory);
    }
}
