/*
 * Lists the external lending services whose settings are on, reading every switch afresh on each
 * call and returning a new mutable list, empty when nothing is enabled.
 */
package cz.sollania.portaro.loan.lending.extern;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.loan.extern.ExternalLoanService;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Externi vypujcni sluzby zapnute v nastaveni. Palmknihy (eReading) jsou zapnute, je-li zapnuta
 * kterakoli jejich varianta (e-knihy, PDF, audioknihy).
 */
@RequiredArgsConstructor
public class EnabledExternalLoanServicesProvider implements AllValuesProvider<ExternalLoanService> {

    @NonNull private final Provider<@NonNull Boolean> palmknihyEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> palmknihyPdfEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> palmknihyAudioEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> flexibooksEnabledProvider;
    @NonNull private final Provider<@NonNull Boolean> levnaKnihovnaEnabledProvider;

    @Override
    public List<ExternalLoanService> getAll() {
        List<ExternalLoanService> services = new ArrayList<>();
        // Three switches map to one service, and short-circuit evaluation stops at the first true
        // one; for example, with only the PDF switch on the result is [EREADING].
        if (palmknihyEnabledProvider.get() || palmknihyPdfEnabledProvider.get() || palmknihyAudioEnabledProvider.get()) {
            services.add(ExternalLoanService.EREADING);
        }
        if (flexibooksEnabledProvider.get()) {
            services.add(ExternalLoanService.FLEXIBOOKS);
        }
        if (levnaKnihovnaEnabledProvider.get()) {
            services.add(ExternalLoanService.LEVNA_KNIHOVNA);
        }
        // Order is fixed as EREADING, FLEXIBOOKS, LEVNA_KNIHOVNA; with all five switches on the
        // list still has three entries.
        return services;
    }
}
