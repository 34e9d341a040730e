package cz.sollania.portaro.loan;

import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * Seekings (documents the library seeks in other libraries, interlibrary loans): who may search them.
 */
@Configuration
@RequiredArgsConstructor
public class SeekingConfig {

    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // as loans are searched: by those who may edit
        permissionRegistry.add(IllLoanSecurityActions.SEEKING_SEARCH, permissionFactory.edit());
    }
}
