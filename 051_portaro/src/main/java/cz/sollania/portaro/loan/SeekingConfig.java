package cz.sollania.portaro.loan;

import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

/**
 * Seekings (documents the library seeks in other libraries, interlibrary loans): who may search them.
 */
@Configuration
@Import({cz.sollania.portaro.ext.ziskej.ZiskejConfig.class, IllConfig.class, cz.sollania.portaro.ext.ziskej.impl.ZiskejIllConfig.class}) // bridge until ModuleConfig compiles: the ZÍSKEJ client and /api/ziskej (088), seekings and their ZÍSKEJ sync (089)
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
