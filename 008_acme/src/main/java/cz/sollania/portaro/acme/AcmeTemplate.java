/*
 * Obtains a certificate for a set of domains from the ACME server. orderNewCertificate logs in
 * with an account key pair read from the classpath and opens one order for all requested domains.
 * DomainAuthorizer then passes each domain's HTTP-01 challenge, handing the challenge to a
 * caller-supplied consumer before asking the server to validate it. CertificateFetcher creates a
 * fresh domain key, sends a signing request and polls until the certificate is issued. Checked
 * ACME and IO failures are rethrown as RuntimeException, and the polling blocks the calling
 * thread.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.Provider;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyPair;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.shredzone.acme4j.Account;
import org.shredzone.acme4j.AccountBuilder;
import org.shredzone.acme4j.AcmeJsonResource;
import org.shredzone.acme4j.Authorization;
import org.shredzone.acme4j.Certificate;
import org.shredzone.acme4j.Identifier;
import org.shredzone.acme4j.Login;
import org.shredzone.acme4j.Order;
import org.shredzone.acme4j.Session;
import org.shredzone.acme4j.Status;
import org.shredzone.acme4j.challenge.Challenge;
import org.shredzone.acme4j.challenge.Http01Challenge;
import org.shredzone.acme4j.exception.AcmeException;
import org.shredzone.acme4j.util.CSRBuilder;
import org.shredzone.acme4j.util.KeyPairUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.Assert;

import static java.lang.String.format;
import static java.time.temporal.ChronoUnit.SECONDS;

@Slf4j
@NoArgsConstructor
public class AcmeTemplate {

    /**
     * orderNewCertificate opens its session on the production URI, and acme4j resolves the acme
     * scheme to the provider's directory.
     */
    public static final String PRODUCTION_LETSENCRYPT_URL = "acme://letsencrypt.org";
    private static final String PRODUCTION_ACCOUNT_LOCATION_URL = "https://acme-v02.api.letsencrypt.org/acme/acct/ACCOUNT_ID";
    public static final String STAGING_LETSENCRYPT_URL = "acme://letsencrypt.org/staging";
    private static final String STAGING_ACCOUNT_LOCATION_URL = "https://acme-staging-v02.api.letsencrypt.org/acme/acct/ACCOUNT_ID";

    /**
     * Used only to log the issued chain's validity deadline; the result does not change what is
     * returned.
     */
    private final CertificateValidityResolver certificateValidityResolver = new CertificateValidityResolver();

    public CertificateChainAndPrivateKey orderNewCertificate(CertificateRequest request, Consumer<AcmeChallenge> keySetter) {
        Session session = new Session(PRODUCTION_LETSENCRYPT_URL);
        // The account key pair identifies the ACME account. The key inside the certificate is
        // generated separately for each order.
        KeyPair accountKeyPair = getExistingKeyPair();
        // Only an account already registered for this key pair is accepted, so a key without an
        // account makes login fail instead of registering a new one.
        Provider<Account> accountProvider = ByKeyPairSearchingAccountProvider.onlyExistingAccount(session, accountKeyPair, "acme-contact@mail.example");
        Account account = accountProvider.get();
        log.debug("Successfully got acme account {}", account.getLocation());
        Order order = this.createOrder(account, request.domains());
        log.debug("Successfully got order for domains " + request.domains());
        DomainAuthorizer domainAuthorizer = new DomainAuthorizer(keySetter);
        // Domains are authorized one after another in request order, and the first failure aborts
        // the rest, so no certificate is requested.
        request.domains().forEach(domain -> domainAuthorizer.doDomainAuthorization(order, domain));
        log.debug("Successfully authorized all domains " + request.domains());
        // Runs only once every authorization is valid, because the server finalizes an order only
        // when all of its domains are authorized.
        CertificateChainAndPrivateKey certKeyPair = new CertificateFetcher(order, request).fetchCertificate();
        Instant validityDeadline = certificateValidityResolver.getValidityDeadline(certKeyPair.getCertificateChain());
        log.info("Successfully fetched certificate chain and key for domains {}, valid to {}", request.domains(), validityDeadline);
        return certKeyPair;
    }

    /**
     * One order covers all domains, so the issued certificate lists them together.
     */
    private Order createOrder(Account account, List<String> domains) {
        try {
            return account.newOrder()
                    .domains(domains)
                    .create();
        } catch (AcmeException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Reads keypair.pem from the classpath on every call; a missing or unreadable resource
     * surfaces as RuntimeException.
     */
    private KeyPair getExistingKeyPair() {
        ClassPathResource resource = new ClassPathResource("keypair.pem");
        try (InputStreamReader reader = new InputStreamReader(resource.getInputStream())) {
            return KeyPairUtils.readKeyPair(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a new 2048-bit pair over keypair.pem through resource.getFile(), which works only
     * when the classpath resource is a plain file and not an entry inside a jar.
     */
    private KeyPair createNewKeyPair() {
        ClassPathResource resource = new ClassPathResource("keypair.pem");
        try (FileWriter writer = new FileWriter(resource.getFile())) {
            KeyPair keyPair = KeyPairUtils.createKeyPair(2048);
            KeyPairUtils.writeKeyPair(keyPair, writer);
            return keyPair;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in to a known account by its location URL and key pair, without any lookup by key.
     */
    @RequiredArgsConstructor
    private static class ByAccountUrlAccountProvider implements Provider<Account> {

        @NonNull
        private final Session session;

        @NonNull
        private final KeyPair accountKeyPair;

        @NonNull
        private final String accountLocationUrl;

        @Override
        public Account get() {
            Login login = session.login(getAccountLocationUrl(), accountKeyPair);
            log.info("Successfully logged into acme session");
            return login.getAccount();
        }

        private URL getAccountLocationUrl() {
            try {
                // A malformed location string becomes a RuntimeException when get() is called, not
                // at construction.
                return new URL(accountLocationUrl);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Finds the account registered for a key pair through AccountBuilder, and can optionally
     * register a new one when none exists.
     */
    @RequiredArgsConstructor
    private static class ByKeyPairSearchingAccountProvider implements Provider<Account> {

        @NonNull
        private final Session session;

        @NonNull
        private final KeyPair accountKeyPair;

        @NonNull
        private final String contactEmail;

        /**
         * When false, onlyExisting is set on the builder, so the server is asked only for an
         * existing account and an unknown key fails.
         */
        private final boolean createNewAccountIfNotExists;

        private static ByKeyPairSearchingAccountProvider optionalyCreatingNewAccount(Session session, KeyPair accountKeyPair, String contactEmail) {
            return new ByKeyPairSearchingAccountProvider(session, accountKeyPair, contactEmail, true);
        }

        private static ByKeyPairSearchingAccountProvider onlyExistingAccount(Session session, KeyPair accountKeyPair, String contactEmail) {
            return new ByKeyPairSearchingAccountProvider(session, accountKeyPair, contactEmail, false);
        }

        @Override
        public Account get() {
            Login login = this.createLogin(session, contactEmail, accountKeyPair);
            log.info("Successfully created login and logged into acme session");
            return login.getAccount();
        }

        private Login createLogin(Session session, String email, KeyPair keyPair) {
            try {
                AccountBuilder accountBuilder = new AccountBuilder()
                        .addContact("mailto:" + email)
                        .agreeToTermsOfService()
                        .useKeyPair(keyPair);
                if (!this.createNewAccountIfNotExists) {
                    accountBuilder.onlyExisting();
                }
                return accountBuilder.createLogin(session);
            } catch (AcmeException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Drives one domain through HTTP-01 validation: it picks the authorization, publishes the
     * challenge through keySetter, triggers it and polls until the authorization is valid.
     */
    @RequiredArgsConstructor
    private static class DomainAuthorizer {

        @NonNull
        private final Consumer<AcmeChallenge> keySetter;

        public void doDomainAuthorization(Order order, String domain) {
            // Matches the requested domain against the order's identifiers as the order holds it
            // (a dns identifier: ASCII, lower case). If the order lacks the domain, this fails.
            Identifier identifier = order.getIdentifiers().stream()
                    .filter(identifierInOrder -> identifierInOrder.equals(Identifier.dns(domain)))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Order " + order + " does not contain desired domain " + domain));
            // The chosen authorization may already be valid, which is the case the else branch
            // below handles.
            Authorization auth = getMostSuitableAuthorization(order, identifier);
            // The key must be published before doChallenge, because triggering asks the server to
            // fetch it. An already valid authorization skips all of these steps and only logs a
            // warning.
            if (!isAuthorizationCompleted(auth)) {
                Http01Challenge challenge = createChallenge(auth);
                setChallengeKey(challenge, auth);
                doChallenge(challenge);
                waitForChallengeToFinish(auth);
            } else {
                log.warn("Trying to complete with completed (valid) authorization for {} (with challenges {} and status {})", auth.getIdentifier(), auth.getChallenges(), auth.getStatus());
            }
        }

        private Http01Challenge createChallenge(Authorization auth) {
            Http01Challenge challenge = auth.findChallenge(Http01Challenge.TYPE);
            // Fails with IllegalArgumentException when the authorization offers no HTTP-01
            // challenge.
            Assert.notNull(challenge, () -> format("No %s challenge for authorization %s", Http01Challenge.TYPE, auth.getIdentifier()));
            return challenge;
        }

        /**
         * Prefers the first authorization for the identifier whose status is anything but VALID,
         * and falls back to the first VALID one. Example: [VALID, PENDING] gives the PENDING one,
         * and [VALID] gives that VALID one, which doDomainAuthorization then leaves alone.
         */
        private Authorization getMostSuitableAuthorization(Order order, Identifier identifier) {
            if (order.getAuthorizations().isEmpty()) {
                throw new RuntimeException("Order does not contain any authorization");
            }
            List<Authorization> authorizationsForThisDomain = order.getAuthorizations().stream()
                    .filter(auth -> auth.getIdentifier().equals(identifier))
                    .collect(Collectors.toList());
            if (authorizationsForThisDomain.isEmpty()) {
                throw new RuntimeException(format("No authorization for %s in %s order for %s", identifier, order.getStatus(), order.getIdentifiers()));
            }
            Optional<Authorization> firstIncomplete = authorizationsForThisDomain.stream()
                    .filter(auth -> !isAuthorizationCompleted(auth))
                    .findFirst();
            if (firstIncomplete.isPresent()) {
                log.debug("Found suitable incomplete ({}) authorization (expires {}) for {} in {} order", firstIncomplete.get().getStatus(), firstIncomplete.get().getExpires(), identifier, order.getStatus());
                return firstIncomplete.get();
            } else {
                log.info("Found only completed (valid) authorizations for {} in {} order", identifier, order.getStatus());
                // get() cannot fail here: the list is non-empty and, with no incomplete entry,
                // every entry is VALID.
                return authorizationsForThisDomain.stream()
                        .filter(this::isAuthorizationCompleted)
                        .findFirst()
                        .get();
            }
        }

        /**
         * Reads the status as last fetched and does not refresh the authorization.
         */
        private boolean isAuthorizationCompleted(Authorization auth) {
            return auth.getStatus() == Status.VALID;
        }

        private AcmeJsonResource doChallenge(Challenge challenge) {
            try {
                // trigger asks the server to start validation; the outcome is then observed
                // through the authorization, not the challenge.
                challenge.trigger();
                return challenge;
            } catch (AcmeException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Polls every 3 seconds within a 30 second budget. The budget goes 30, 27, ..., 0, -3, so
         * there are up to 11 checks, about 33 seconds, before the timeout exception. An interrupt
         * or a failed update ends the wait at once.
         */
        private void waitForChallengeToFinish(Authorization auth) {
            Duration maxTimeToWait = Duration.of(30, SECONDS);
            Duration delayBetweenChecks = Duration.of(3, SECONDS);
            Duration restTimeToWait = maxTimeToWait;
            // This check uses the cached status, so a pending authorization always gets at least
            // one sleep and one update.
            while (!restTimeToWait.isNegative() && auth.getStatus() != Status.VALID) {
                try {
                    restTimeToWait = restTimeToWait.minus(delayBetweenChecks);
                    Thread.sleep(delayBetweenChecks.toMillis());
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                try {
                    auth.update();
                    if (auth.getStatus() != Status.VALID) {
                        log.debug("Authorization status checked but still not valid (status is {}, json is {})", auth.getStatus(), auth.getJSON().toString());
                    } else {
                        return;
                    }
                } catch (AcmeException e) {
                    throw new RuntimeException("Challenge status update failed", e);
                }
            }
            // Reached when the budget runs out; the last fetched JSON is included to show where
            // validation stalled.
            throw new RuntimeException(format("Authorization %s wait timeouted in %s, json is %s", auth.getIdentifier(), maxTimeToWait, auth.getJSON().toString()));
        }

        /**
         * The consumer receives the challenge paired with its authorization, so it can read both
         * the key and the target address.
         */
        private void setChallengeKey(Http01Challenge challenge, Authorization auth) {
            keySetter.accept(new AcmeChallenge(challenge, auth));
        }

    }

    /**
     * Turns a fully authorized order into a certificate chain plus the private key it was issued
     * for.
     */
    @RequiredArgsConstructor
    private static class CertificateFetcher {

        @NonNull
        private final Order order;
        @NonNull
        private final CertificateRequest request;

        private CertificateChainAndPrivateKey fetchCertificate() {
            // A new 2048-bit key is made on each call, distinct from the account key. It is
            // returned with the chain, since only this object holds it.
            KeyPair domainKeyPair = KeyPairUtils.createKeyPair(2048);
            byte[] csr = createCertificateSigningRequest(request, domainKeyPair);
            this.executeCertificateSigningRequest(order, csr);
            this.waitForCertificateToBeDownloadable(order);
            // Read only after the order is VALID, when the certificate is available.
            Certificate certificate = order.getCertificate();
            return new CertificateChainAndPrivateKey(certificate.getCertificateChain(), domainKeyPair);
        }

        /**
         * The CSR names every requested domain and the request's organization, and it is signed
         * with the domain key before being encoded.
         */
        private byte[] createCertificateSigningRequest(CertificateRequest request, KeyPair domainKeyPair) {
            CSRBuilder csrb = new CSRBuilder();
            csrb.addDomains(request.domains());
            csrb.setOrganization(request.organization());
            try {
                csrb.sign(domainKeyPair);
            } catch (IOException e) {
                throw new RuntimeException("Cannot sign certificate signing request with given key pair", e);
            }
            try {
                return csrb.getEncoded();
            } catch (IOException e) {
                throw new RuntimeException("Cannot get encoded cerfificate signing request from CSRBuilder", e);
            }
        }

        private void executeCertificateSigningRequest(Order order, byte[] csr) {
            try {
                // Sends the CSR to finalize the order. Issuing may finish later, hence the polling
                // that follows.
                order.execute(csr);
            } catch (AcmeException e) {
                throw new RuntimeException("Cannot execute certificate signing request", e);
            }
        }

        /**
         * Polls every 3 seconds until the order reports VALID, with no time limit. An interrupt or
         * a failed update ends it with RuntimeException.
         */
        private void waitForCertificateToBeDownloadable(Order order) {
            while (order.getStatus() != Status.VALID) {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                try {
                    order.update();
                } catch (AcmeException e) {
                    throw new RuntimeException("Order status update failed", e);
                }
            }
        }

    }

}
