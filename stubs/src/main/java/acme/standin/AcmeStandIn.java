/*
 * Stand-in for Let's Encrypt's ACME server (outside system, not rebuilt); 008_acme AcmeTemplate calls it
 * through acme4j 2.16 (acme://letsencrypt.org, which acme4j resolves to https://acme-v02.api.letsencrypt.org/directory).
 * RFC 8555, only what that path needs: the directory; newNonce; newAccount (answers the account of the
 * request's key, accountDoesNotExist to onlyReturnExisting when there is none, else registers one);
 * newOrder for dns identifiers, with one authorization per name and one http-01 challenge each; the
 * challenge, which it validates by GET http://DOMAIN/.well-known/acme-challenge/TOKEN (at the address
 * a caller gives with pointDomain, else DOMAIN:80), whose body must be TOKEN.THUMBPRINT of the account
 * key; finalize with the CSR (signed, naming the order's names) and the certificate chain as PEM,
 * issued by the stand-in's own test authority. Every POST is a JWS (flattened JSON) whose signature is
 * checked with the account key (jwk for newAccount, else the kid, the account URL), with the request's
 * url and a nonce it issued. Errors are problem documents. Plain JDK HTTP server, in memory.
 * Start: AcmeStandIn.start(server, "https://acme-v02.api.letsencrypt.org") with an HttpServer that
 * serves that address (the tests: an HttpsServer of LocalHttps).
 */
package acme.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jws.JsonWebSignature;

public final class AcmeStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String base;
    private final ObjectMapper mapper = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1);
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /** Account URL by key thumbprint, and key by account URL. */
    private final Map<String, String> accountsByThumbprint = new ConcurrentHashMap<>();
    private final Map<String, PublicKey> accountKeys = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Authorization> authorizations = new ConcurrentHashMap<>();
    /** host:port where a domain's http-01 file is fetched instead of DOMAIN:80. */
    private final Map<String, String> pointedDomains = new ConcurrentHashMap<>();
    private final KeyPair authorityKey;
    private final X509Certificate authority;

    private static final class Order {
        String account;
        List<String> domains;
        List<String> authorizationIds = new ArrayList<>();
        String status = "pending";
        String certificateChain;
    }

    private static final class Authorization {
        String account;
        String orderId;
        String domain;
        String token;
        String status = "pending";
        Map<String, Object> error;
    }

    private record Signed(String account, PublicKey key, JsonNode payload) {}

    private static final class Problem extends Exception {
        final int status;
        final String type;

        Problem(int status, String type, String detail) {
            super(detail);
            this.status = status;
            this.type = type;
        }
    }

    private AcmeStandIn(HttpServer server, String base) throws Exception {
        this.server = server;
        this.base = base;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        authorityKey = generator.generateKeyPair();
        X500Name name = new X500Name("CN=ACME stand-in test authority");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date.from(Instant.now().minus(Duration.ofDays(1))),
                Date.from(Instant.now().plus(Duration.ofDays(3650))), name, authorityKey.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        authority = sign(builder);
    }

    public static AcmeStandIn start(HttpServer server, String base) throws Exception {
        AcmeStandIn standIn = new AcmeStandIn(server, base);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** The certificate of the authority that issues the certificates. */
    public X509Certificate authority() {
        return authority;
    }

    /** Fetches the http-01 files of the domain from hostAndPort (e.g. localhost:8080) instead of DOMAIN:80. */
    public void pointDomain(String domain, String hostAndPort) {
        pointedDomains.put(domain, hostAndPort);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getResponseHeaders().set("Replay-Nonce", newNonce());
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.equals("/directory")) {
                    // This stub's directory names only newNonce, newAccount and newOrder, with no
                    // meta, keyChange or revokeCert entries, unlike the Let's Encrypt directory,
                    // which lists them.
                    send(exchange, 200, Map.of("newNonce", base + "/acme/new-nonce", "newAccount", base + "/acme/new-acct", "newOrder", base + "/acme/new-order"));
                } else if (path.equals("/acme/new-nonce")) {
                    exchange.sendResponseHeaders("HEAD".equals(exchange.getRequestMethod()) ? 200 : 204, -1);
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new Problem(405, "malformed", "Only POST is served at " + path);
                } else {
                    post(exchange, path, verify(exchange, path));
                }
            } catch (Problem problem) {
                byte[] bytes = mapper.writeValueAsBytes(Map.of("type", "urn:ietf:params:acme:error:" + problem.type, "detail", problem.getMessage(), "status", problem.status));
                exchange.getResponseHeaders().set("Content-Type", "application/problem+json");
                exchange.sendResponseHeaders(problem.status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        }
    }

    /** The JWS of the request, checked: its url, a nonce issued here, and its signature by the account key. */
    private Signed verify(HttpExchange exchange, String path) throws Problem, IOException {
        // The Content-Type of the POST is not checked in this stub, whereas an RFC 8555 server
        // refuses a JWS not sent as application/jose+json.
        JsonNode body = mapper.readTree(exchange.getRequestBody());
        try {
            JsonWebSignature jws = new JsonWebSignature();
            jws.setCompactSerialization(body.path("protected").asText() + "." + body.path("payload").asText() + "." + body.path("signature").asText());
            if (!(base + path).equals(jws.getHeader("url"))) {
                throw new Problem(401, "unauthorized", "The JWS url is not the request's URL");
            }
            if (!nonces.remove(String.valueOf(jws.getHeader("nonce")))) {
                throw new Problem(400, "badNonce", "JWS has an invalid anti-replay nonce");
            }
            String account;
            PublicKey key;
            if (path.equals("/acme/new-acct")) {
                key = jws.getJwkHeader().getPublicKey();
                account = accountsByThumbprint.get(thumbprint(key));
            } else {
                account = jws.getKeyIdHeaderValue();
                key = account == null ? null : accountKeys.get(account);
                if (key == null) {
                    throw new Problem(400, "accountDoesNotExist", "No account exists with the key id " + account);
                }
            }
            jws.setKey(key);
            if (!jws.verifySignature()) {
                throw new Problem(400, "malformed", "JWS verification error");
            }
            String payload = jws.getUnverifiedPayload();
            return new Signed(account, key, payload.isEmpty() ? null : mapper.readTree(payload));
        } catch (org.jose4j.lang.JoseException e) {
            throw new Problem(400, "malformed", "Parse error reading JWS: " + e.getMessage());
        }
    }

    private void post(HttpExchange exchange, String path, Signed request) throws Problem, IOException {
        String[] parts = path.split("/");
        String id = parts[parts.length - 1];
        if (path.equals("/acme/new-acct")) {
            if (request.account() != null) {
                exchange.getResponseHeaders().set("Location", request.account());
                send(exchange, 200, Map.of("status", "valid"));
            } else if (request.payload().path("onlyReturnExisting").asBoolean()) {
                throw new Problem(400, "accountDoesNotExist", "No account exists with the provided key");
            } else {
                String account = base + "/acme/acct/" + ids.getAndIncrement();
                accountsByThumbprint.put(thumbprint(request.key()), account);
                accountKeys.put(account, request.key());
                exchange.getResponseHeaders().set("Location", account);
                send(exchange, 201, Map.of("status", "valid", "contact", mapper.convertValue(request.payload().path("contact"), List.class)));
            }
        } else if (path.equals("/acme/new-order")) {
            Order order = new Order();
            order.account = request.account();
            order.domains = new ArrayList<>();
            for (JsonNode identifier : request.payload().path("identifiers")) {
                if (!"dns".equals(identifier.path("type").asText())) {
                    throw new Problem(400, "rejectedIdentifier", "Only dns identifiers are served, not " + identifier);
                }
                order.domains.add(identifier.path("value").asText());
            }
            String orderId = String.valueOf(ids.getAndIncrement());
            for (String domain : order.domains) {
                Authorization authorization = new Authorization();
                authorization.account = order.account;
                authorization.orderId = orderId;
                authorization.domain = domain;
                authorization.token = randomBase64Url(32);
                String authorizationId = String.valueOf(ids.getAndIncrement());
                authorizations.put(authorizationId, authorization);
                order.authorizationIds.add(authorizationId);
            }
            orders.put(orderId, order);
            exchange.getResponseHeaders().set("Location", base + "/acme/order/" + orderId);
            send(exchange, 201, orderJson(orderId, order));
        } else if (path.startsWith("/acme/order/")) {
            send(exchange, 200, orderJson(id, owned(orders.get(id), request)));
        } else if (path.startsWith("/acme/authz/")) {
            send(exchange, 200, authorizationJson(id, owned(authorizations.get(id), request)));
        } else if (path.startsWith("/acme/chall/")) {
            Authorization authorization = owned(authorizations.get(id), request);
            if (authorization.status.equals("pending")) {
                // In this stub validation runs synchronously inside the request, so the challenge
                // answer already shows valid or invalid; Let's Encrypt validates asynchronously
                // and the client has to poll.
                validate(authorization, request.key());
                Order order = orders.get(authorization.orderId);
                List<String> statuses = order.authorizationIds.stream().map(authorizationId -> authorizations.get(authorizationId).status).toList();
                order.status = statuses.contains("invalid") ? "invalid" : statuses.stream().allMatch("valid"::equals) ? "ready" : "pending";
            }
            exchange.getResponseHeaders().set("Link", "<" + base + "/acme/authz/" + id + ">;rel=\"up\"");
            send(exchange, 200, challengeJson(id, authorization));
        } else if (path.startsWith("/acme/finalize/")) {
            Order order = owned(orders.get(id), request);
            if (!order.status.equals("ready")) {
                throw new Problem(403, "orderNotReady", "Order's status (\"" + order.status + "\") is not acceptable for finalization");
            }
            order.certificateChain = issue(order, Base64.getUrlDecoder().decode(request.payload().path("csr").asText()));
            order.status = "valid";
            exchange.getResponseHeaders().set("Location", base + "/acme/order/" + id);
            send(exchange, 200, orderJson(id, order));
        } else if (path.startsWith("/acme/cert/")) {
            byte[] bytes = owned(orders.get(id), request).certificateChain.getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "application/pem-certificate-chain");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } else {
            throw new Problem(404, "malformed", "No resource at " + path);
        }
    }

    private <T> T owned(T resource, Signed request) throws Problem {
        String account = resource instanceof Order order ? order.account : resource instanceof Authorization authorization ? authorization.account : null;
        if (account == null || !account.equals(request.account())) {
            throw new Problem(404, "malformed", "No such resource of this account");
        }
        return resource;
    }

    /** http-01: fetches the key authorization from the domain (RFC 8555 8.3); the authorization becomes valid or invalid. */
    private void validate(Authorization authorization, PublicKey accountKey) {
        String url = "http://" + authorization.domain + "/.well-known/acme-challenge/" + authorization.token;
        String address = pointedDomains.getOrDefault(authorization.domain, authorization.domain + ":80");
        String expected = authorization.token + "." + thumbprint(accountKey);
        try (Socket socket = new Socket()) {
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
            socket.setSoTimeout(10000);
            // The file is fetched once over HTTP/1.0, and any status but 200, redirects included,
            // fails here, while the Let's Encrypt validator follows redirects.
            socket.getOutputStream().write(("GET /.well-known/acme-challenge/" + authorization.token + " HTTP/1.0\r\nHost: " + authorization.domain
                    + "\r\nAccept: */*\r\nUser-Agent: acme-standin\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String status = response.split(" ", 3)[1];
            String body = response.substring(response.indexOf("\r\n\r\n") + 4).trim();
            if (!status.equals("200")) {
                authorization.error = Map.of("type", "urn:ietf:params:acme:error:unauthorized", "detail", "Invalid response from " + url + ": " + status);
            } else if (!body.equals(expected)) {
                authorization.error = Map.of("type", "urn:ietf:params:acme:error:unauthorized", "detail", "The key authorization file from the server did not match this challenge: " + body);
            }
        } catch (IOException | RuntimeException e) {
            authorization.error = Map.of("type", "urn:ietf:params:acme:error:connection", "detail", "Fetching " + url + ": " + e);
        }
        authorization.status = authorization.error == null ? "valid" : "invalid";
    }

    /** The chain (certificate, authority) as PEM for the CSR, whose names must be the order's. */
    private String issue(Order order, byte[] der) throws Problem {
        try {
            // Unlike Let's Encrypt, this stub does not reject a CSR whose public key is the
            // account key.
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(der);
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
                throw new Problem(400, "badCSR", "CSR signature does not verify");
            }
            GeneralNames names = GeneralNames.fromExtensions(Extensions.getInstance(
                    csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)[0].getAttrValues().getObjectAt(0)), Extension.subjectAlternativeName);
            List<String> requested = names == null ? List.of() : java.util.Arrays.stream(names.getNames()).map(name -> name.getName().toString()).toList();
            if (!Set.copyOf(requested).equals(Set.copyOf(order.domains))) {
                throw new Problem(400, "badCSR", "CSR names " + requested + " are not the order's " + order.domains);
            }
            Instant now = Instant.now();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(authority, BigInteger.valueOf(now.toEpochMilli()), Date.from(now.minus(Duration.ofHours(1))),
                    Date.from(now.plus(Duration.ofDays(90))), new X500Name("CN=" + order.domains.getFirst()), csr.getPublicKey());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(order.domains.stream()
                    .map(domain -> new GeneralName(GeneralName.dNSName, domain)).toArray(GeneralName[]::new)));
            // The chain here ends with the self-signed authority itself, while a Let's Encrypt
            // chain holds the leaf and an intermediate but not the root.
            return pem(sign(builder)) + pem(authority);
        } catch (Problem problem) {
            throw problem;
        } catch (Exception e) {
            throw new Problem(400, "badCSR", "Cannot issue for the CSR: " + e.getMessage());
        }
    }

    private X509Certificate sign(JcaX509v3CertificateBuilder builder) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(authorityKey.getPrivate())));
    }

    private static String pem(X509Certificate certificate) throws Exception {
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }

    private Map<String, Object> orderJson(String id, Order order) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("status", order.status);
        // The expiry is recomputed as seven days from each response and never enforced, whereas a
        // real order keeps the expiry set at its creation and expires then.
        json.put("expires", Instant.now().plus(Duration.ofDays(7)).toString());
        json.put("identifiers", order.domains.stream().map(domain -> Map.of("type", "dns", "value", domain)).toList());
        json.put("authorizations", order.authorizationIds.stream().map(authorizationId -> base + "/acme/authz/" + authorizationId).toList());
        json.put("finalize", base + "/acme/finalize/" + id);
        if (order.certificateChain != null) {
            json.put("certificate", base + "/acme/cert/" + id);
        }
        return json;
    }

    private Map<String, Object> authorizationJson(String id, Authorization authorization) {
        return Map.of("identifier", Map.of("type", "dns", "value", authorization.domain), "status", authorization.status,
                "expires", Instant.now().plus(Duration.ofDays(7)).toString(), "challenges", List.of(challengeJson(id, authorization)));
    }

    private Map<String, Object> challengeJson(String id, Authorization authorization) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("type", "http-01");
        json.put("url", base + "/acme/chall/" + id);
        json.put("token", authorization.token);
        json.put("status", authorization.status);
        if (authorization.error != null) {
            json.put("error", authorization.error);
        }
        return json;
    }

    private String newNonce() {
        String nonce = randomBase64Url(16);
        nonces.add(nonce);
        return nonce;
    }

    private static String thumbprint(PublicKey key) {
        try {
            return PublicJsonWebKey.Factory.newPublicJwk(key).calculateBase64urlEncodedThumbprint("SHA-256");
        } catch (org.jose4j.lang.JoseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String randomBase64Url(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
