/*
 * Renews one certificate that covers the hosts of all managed server URLs. The host names are
 * collected without duplicates, and the root department's institution name becomes the
 * certificate's organization. AcmeTemplate then runs the ACME order and hands each challenge to
 * the key setter. The resulting chain and key are saved against the root department, and after
 * that the after-renew callback runs.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.util.UriComponentsBuilder;

@RequiredArgsConstructor
public class AcmeService {

    @NonNull
    private final AcmeTemplate acmeTemplate;

    @NonNull
    private final Provider<Department> realRootDepartmentProvider;

    @NonNull
    private final List<@NonNull String> managedServerUrls;

    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @NonNull
    private final Consumer<AcmeChallenge> acmeChallengeKeySetter;

    @NonNull
    private final Saver<CertificateChainAndPrivateKeySaveCommand, ?> certAndKeySaver;

    /**
     * Defaults to a no-op. withAfterRenew replaces it, so only the last callback set will run, and
     * it returns this for chaining.
     */
    private Runnable afterRenewCallback = () -> {};

    public AcmeService withAfterRenew(Runnable afterRenewCallback) {
        this.afterRenewCallback = afterRenewCallback;
        return this;
    }

    public void renew() {
        CertificateChainAndPrivateKey certKeyPair = this.fetchCertificateChainAndPrivateKey();
        this.certAndKeySaver.save(new CertificateChainAndPrivateKeySaveCommand(certKeyPair, realRootDepartmentProvider.get()));
        // Runs only after a successful save, because any exception from fetching or saving skips
        // it.
        this.afterRenewCallback.run();
    }

    private static String getDomainFromServerUrl(String serverUrl) {
        return UriComponentsBuilder.fromUriString(serverUrl).build().getHost();
    }

    private CertificateChainAndPrivateKey fetchCertificateChainAndPrivateKey() {
        // Two URLs that differ only in scheme, port or path share one host, so distinct leaves
        // them as a single requested domain.
        List<String> domains = this.managedServerUrls.stream()
                .map(AcmeService::getDomainFromServerUrl)
                .distinct()
                .toList();
        SystemInstitution systemInstitution = systemInstitutionProvider.getOn(realRootDepartmentProvider.get());
        CertificateRequest request = new CertificateRequest(domains, systemInstitution.name());
        return acmeTemplate.orderNewCertificate(request, this.acmeChallengeKeySetter);
    }

}
