/*
 * Stand-in for a SAML2 identity provider (outside system, not rebuilt): the IdP that 037_sp
 * Saml2ServiceProviderConfig sends the browser to (settings auth.saml2.sp entityId, idpSSOLocation,
 * idpCertificate, userIdentifyingAttributeName); it is not a real IdP.
 * It makes its own RSA key pair and self-signed certificate at start (certificatePem() for the
 * idpCertificate setting). Accounts (user name, password, e-mail) are given at its start.
 * GET /idp/sso?SAMLRequest=&RelayState= (HTTP-Redirect binding, as the program sends the browser)
 * answers a login form; POST /idp/sso (SAMLRequest, RelayState, username, password) with a right
 * password answers the HTTP-POST binding form to the request's AssertionConsumerServiceURL, holding a
 * SAML Response to the request with an assertion signed by its key: bearer subject for the request,
 * audience the requesting service, and the account's e-mail in attribute mail
 * (urn:oid:0.9.2342.19200300.100.1.3). Plain JDK HTTP server, OpenSAML for the SAML messages.
 */
package saml.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.opensaml.core.config.ConfigurationService;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.config.XMLObjectProviderRegistry;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.impl.XSStringBuilder;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml.saml2.core.impl.AttributeBuilder;
import org.opensaml.saml.saml2.core.impl.AttributeStatementBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceRestrictionBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnContextBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnStatementBuilder;
import org.opensaml.saml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectConfirmationBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectConfirmationDataBuilder;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureSupport;
import org.w3c.dom.Element;

/**
 * Acts as a small SAML2 identity provider for local runs. start makes a fresh RSA key pair and a
 * self-signed certificate, and one context at /idp/sso serves both steps of a login. A GET, or a
 * POST with an unknown user or a wrong password, answers a form that carries the SAMLRequest and
 * RelayState on. A POST with a matching password inflates and parses the AuthnRequest, builds a
 * Response whose assertion is signed with the generated key, and returns it as a self-submitting
 * form aimed at the request's consumer URL. The accounts are copied at start and do not change
 * afterwards, and the stub serves no metadata, so the certificate reaches the service provider
 * only through certificatePem.
 */
public final class SamlIdpStandIn implements AutoCloseable {

	public static final String MAIL_ATTRIBUTE = "urn:oid:0.9.2342.19200300.100.1.3";
	private static final Duration VALIDITY = Duration.ofMinutes(5);

	/** An account of the IdP. */
	public record Account(String password, String email) {}

	private final HttpServer server;
	private final String entityId;
	private final Map<String, Account> accounts;
	private final BasicX509Credential credential;

	private SamlIdpStandIn(HttpServer server, String entityId, Map<String, Account> accounts, BasicX509Credential credential) {
		this.server = server;
		this.entityId = entityId;
		this.accounts = accounts;
		this.credential = credential;
	}

	public static void main(String[] args) throws Exception {
		Map<String, Account> accounts = new HashMap<>();
		for (int i = 2; i < args.length; i++) {
			String[] account = args[i].split("[=,]", 3);
			accounts.put(account[0], new Account(account[1], account[2]));
		}
		SamlIdpStandIn standIn = start(Integer.parseInt(args[0]), args[1], accounts);
		System.out.println("SAML2 IdP stand-in on port " + standIn.port() + ", certificate:\n" + standIn.certificatePem());
	}

	/** Starts the IdP on the port (0 = a free one) with its entity id and accounts (user name to account), and a key pair of its own. */
	public static SamlIdpStandIn start(int port, String entityId, Map<String, Account> accounts) throws Exception {
		if (ConfigurationService.get(XMLObjectProviderRegistry.class) == null) {
			InitializationService.initialize();
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=" + entityId.replaceAll("[^A-Za-z0-9.:/-]", ""));
		Instant now = Instant.now();
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.toEpochMilli()),
				Date.from(now.minus(Duration.ofDays(1))), Date.from(now.plus(Duration.ofDays(365))), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		SamlIdpStandIn standIn = new SamlIdpStandIn(server, entityId, Map.copyOf(accounts), new BasicX509Credential(certificate, keys.getPrivate()));
		server.createContext("/idp/sso", exchange -> {
			try (exchange) {
				standIn.handle(exchange);
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
		return standIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The single sign-on URL (HTTP-Redirect binding). */
	public String ssoUrl() {
		return "http://localhost:" + port() + "/idp/sso";
	}

	/** The IdP's certificate, PEM. */
	public String certificatePem() throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(credential.getEntityCertificate().getEncoded()) + "\n-----END CERTIFICATE-----";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		String samlRequest = params.get("SAMLRequest");
		if (samlRequest == null) {
			send(exchange, 400, "No SAMLRequest");
			return;
		}
		String relayState = params.getOrDefault("RelayState", "");
		Account account = accounts.get(params.getOrDefault("username", ""));
		// Unlike an identity provider that keeps a login session, this stub keeps none, so every
		// SAMLRequest shows the form again until a correct password is posted with it.
		if (!"POST".equals(exchange.getRequestMethod()) || account == null || !account.password().equals(params.get("password"))) {
			send(exchange, "POST".equals(exchange.getRequestMethod()) ? 401 : 200, "<html><body><form method=\"post\" action=\"/idp/sso\">"
					+ hidden("SAMLRequest", samlRequest) + hidden("RelayState", relayState)
					+ "<input name=\"username\"/><input name=\"password\" type=\"password\"/><button>Sign in</button></form></body></html>");
			return;
		}
		// A full identity provider checks the request's issuer and AssertionConsumerServiceURL
		// against the service provider it has registered. This stub checks neither, so it signs an
		// assertion for any requester and posts it to whatever URL the request names.
		AuthnRequest request = authnRequest(samlRequest);
		Response response = response(request, params.get("username"), account);
		Element element = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(response).marshall(response);
		String encoded = Base64.getEncoder().encodeToString(SerializeSupport.nodeToString(element).getBytes(StandardCharsets.UTF_8));
		send(exchange, 200, "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + request.getAssertionConsumerServiceURL() + "\">"
				+ hidden("SAMLResponse", encoded) + hidden("RelayState", relayState) + "</form></body></html>");
	}

	/** The AuthnRequest of the HTTP-Redirect binding (base64 of the deflated XML). */
	private static AuthnRequest authnRequest(String samlRequest) throws Exception {
		byte[] xml = new InflaterInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlRequest)), new Inflater(true)).readAllBytes();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element element = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		return (AuthnRequest) XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
	}

	private Response response(AuthnRequest request, String username, Account account) throws Exception {
		Instant now = Instant.now();
		String acs = request.getAssertionConsumerServiceURL();

		NameID nameId = new NameIDBuilder().buildObject();
		nameId.setFormat(NameID.PERSISTENT);
		nameId.setValue(username);
		SubjectConfirmationData confirmationData = new SubjectConfirmationDataBuilder().buildObject();
		confirmationData.setInResponseTo(request.getID());
		confirmationData.setRecipient(acs);
		confirmationData.setNotOnOrAfter(now.plus(VALIDITY));
		SubjectConfirmation confirmation = new SubjectConfirmationBuilder().buildObject();
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(confirmationData);
		Subject subject = new SubjectBuilder().buildObject();
		subject.setNameID(nameId);
		subject.getSubjectConfirmations().add(confirmation);

		Audience audience = new AudienceBuilder().buildObject();
		audience.setURI(request.getIssuer().getValue());
		AudienceRestriction audienceRestriction = new AudienceRestrictionBuilder().buildObject();
		audienceRestriction.getAudiences().add(audience);
		Conditions conditions = new ConditionsBuilder().buildObject();
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(now.plus(VALIDITY));
		conditions.getAudienceRestrictions().add(audienceRestriction);

		AuthnContextClassRef classRef = new AuthnContextClassRefBuilder().buildObject();
		classRef.setURI(AuthnContext.PPT_AUTHN_CTX);
		AuthnContext authnContext = new AuthnContextBuilder().buildObject();
		authnContext.setAuthnContextClassRef(classRef);
		AuthnStatement authnStatement = new AuthnStatementBuilder().buildObject();
		authnStatement.setAuthnInstant(now);
		authnStatement.setAuthnContext(authnContext);

		XSString mail = new XSStringBuilder().buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
		mail.setValue(account.email());
		Attribute attribute = new AttributeBuilder().buildObject();
		attribute.setName(MAIL_ATTRIBUTE);
		attribute.setFriendlyName("mail");
		attribute.setNameFormat(Attribute.URI_REFERENCE);
		attribute.getAttributeValues().add(mail);
		AttributeStatement attributeStatement = new AttributeStatementBuilder().buildObject();
		attributeStatement.getAttributes().add(attribute);

		Assertion assertion = new AssertionBuilder().buildObject();
		assertion.setID("_" + UUID.randomUUID());
		assertion.setIssueInstant(now);
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssuer(issuer());
		assertion.setSubject(subject);
		assertion.setConditions(conditions);
		assertion.getAuthnStatements().add(authnStatement);
		assertion.getAttributeStatements().add(attributeStatement);
		SignatureSigningParameters signing = new SignatureSigningParameters();
		signing.setSigningCredential(credential);
		signing.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signing.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
		signing.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		SignatureSupport.signObject(assertion, signing);

		StatusCode statusCode = new StatusCodeBuilder().buildObject();
		statusCode.setValue(StatusCode.SUCCESS);
		Status status = new StatusBuilder().buildObject();
		status.setStatusCode(statusCode);
		Response response = new ResponseBuilder().buildObject();
		response.setID("_" + UUID.randomUUID());
		response.setIssueInstant(now);
		response.setVersion(SAMLVersion.VERSION_20);
		response.setDestination(acs);
		response.setInResponseTo(request.getID());
		response.setIssuer(issuer());
		response.setStatus(status);
		response.getAssertions().add(assertion);
		return response;
	}

	private Issuer issuer() {
		Issuer issuer = new IssuerBuilder().buildObject();
		issuer.setValue(entityId);
		return issuer;
	}

	private static String hidden(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>";
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String html) throws IOException {
		byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
