/*
 * Fills the CAS client's URL-based validator hooks for SAML 1.1. The URL parameters are rewritten
 * so the service travels as TARGET, the ticket goes in a SOAP POST body, and the reply is parsed
 * into an Assertion. Parsing checks the status code first, then the Conditions window widened by
 * the tolerance, then the principal, and last it gathers the attributes. Rejected tickets surface
 * as TicketValidationException and transport errors as RuntimeException.
 */
package cz.sollania.portaro.auth.cas;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.NonNull;

import org.apereo.cas.client.authentication.AttributePrincipalImpl;
import org.apereo.cas.client.validation.AbstractUrlBasedTicketValidator;
import org.apereo.cas.client.validation.Assertion;
import org.apereo.cas.client.validation.AssertionImpl;
import org.apereo.cas.client.validation.TicketValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Validates a CAS ticket by the SAML 1.1 protocol: POSTs a SOAP samlp:Request with the ticket as
 * AssertionArtifact to {@code <cas url>/samlValidate?TARGET=<service>} and reads the principal (the
 * NameIdentifier), its attributes and the validity window of the returned assertion. Validity is
 * checked with the given tolerance for clock differences.
 */
public class Saml11TicketValidator extends AbstractUrlBasedTicketValidator {

	private static final String SAML1_PROTOCOL_NS = "urn:oasis:names:tc:SAML:1.0:protocol";
	private static final String SAML1_ASSERTION_NS = "urn:oasis:names:tc:SAML:1.0:assertion";
	private static final String TARGET_PARAMETER_NAME = "TARGET";

	@NonNull private final String serviceParameterName;
	/**
	 * Milliseconds, since it is added to and subtracted from Date.getTime values.
	 */
	private final long tolerance;

	public Saml11TicketValidator(@NonNull String casServerUrlPrefix, @NonNull String serviceParameterName, long tolerance) {
		super(casServerUrlPrefix);
		this.serviceParameterName = serviceParameterName;
		this.tolerance = tolerance;
	}

	@Override
	protected String getUrlSuffix() {
		return "samlValidate";
	}

	/**
	 * The ticket travels in the request body; the service goes as TARGET (and under the configured
	 * service parameter name, when it differs).
	 */
	@Override
	protected void populateUrlAttributeMap(Map<String, String> urlParameters) {
		// The ticket is dropped from the URL because it travels in the request body as the
		// AssertionArtifact.
		String service = urlParameters.remove("service");
		urlParameters.remove("ticket");
		urlParameters.put(TARGET_PARAMETER_NAME, service);
		// When the configured name is TARGET itself, one entry is enough.
		if (!serviceParameterName.equals(TARGET_PARAMETER_NAME)) {
			urlParameters.put(serviceParameterName, service);
		}
	}

	@Override
	protected String retrieveResponseFromServer(URL validationUrl, String ticket) {
		// The RequestID gets an underscore in front because an XML ID may not start with a digit,
		// which a hex UUID can; the ticket is escaped so that &, < and > in it stay text.
		String body = """
				<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Header/><soap:Body>\
				<samlp:Request xmlns:samlp="%s" MajorVersion="1" MinorVersion="1" RequestID="_%s" IssueInstant="%s">\
				<samlp:AssertionArtifact>%s</samlp:AssertionArtifact></samlp:Request></soap:Body></soap:Envelope>"""
				.formatted(SAML1_PROTOCOL_NS, UUID.randomUUID().toString().replace("-", ""), Instant.now(), escapeXml(ticket));
		HttpURLConnection conn = null;
		try {
			conn = getURLConnectionFactory().buildHttpURLConnection(validationUrl.openConnection());
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conn.setRequestProperty("SOAPAction", "http://www.oasis-open.org/committees/security");
			conn.setDoOutput(true);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length counts UTF-8 bytes, not characters, so a non-ASCII character in the body
			// adds more than one.
			conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
			try (OutputStream out = conn.getOutputStream()) {
				out.write(bytes);
			}
			// For an HTTP error status, getInputStream throws IOException, which becomes the
			// RuntimeException below.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new RuntimeException("Error while validating CAS ticket by SAML 1.1 at %s".formatted(validationUrl), e);
		} finally {
			// Disconnects after success and failure alike, skipped only when opening the
			// connection failed before conn was set.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected Assertion parseResponseFromServer(String response) throws TicketValidationException {
		Document document = parse(response);

		Element statusCode = firstElement(document.getDocumentElement(), SAML1_PROTOCOL_NS, "StatusCode");
		// Only the first StatusCode in document order is checked, and any value ending in Success
		// is accepted whatever its namespace prefix; without a StatusMessage, the whole response
		// goes into the exception text.
		if (statusCode == null || !statusCode.getAttribute("Value").endsWith("Success")) {
			Element statusMessage = firstElement(document.getDocumentElement(), SAML1_PROTOCOL_NS, "StatusMessage");
			throw new TicketValidationException("SAML 1.1 ticket validation failed: " + (statusMessage != null ? statusMessage.getTextContent() : response));
		}

		Element assertion = firstElement(document.getDocumentElement(), SAML1_ASSERTION_NS, "Assertion");
		if (assertion == null) {
			throw new TicketValidationException("No assertion in SAML 1.1 response");
		}

		Date now = new Date();
		Date validFrom = null;
		Date validUntil = null;
		Element conditions = firstElement(assertion, SAML1_ASSERTION_NS, "Conditions");
		if (conditions != null) {
			validFrom = parseDate(conditions.getAttribute("NotBefore"));
			validUntil = parseDate(conditions.getAttribute("NotOnOrAfter"));
			// Example with tolerance 1000: NotBefore 12:00:00.500 and now 12:00:00.000 give
			// 12:00:01.000, which is not before it, so the assertion is accepted; NotOnOrAfter
			// 12:00:00.000 and now 12:00:00.900 give 11:59:59.900, still before it, so it is not
			// expired. A missing Conditions element or attribute skips that check.
			if (validFrom != null && now.getTime() + tolerance < validFrom.getTime()) {
				throw new TicketValidationException("SAML 1.1 assertion is not yet valid (valid from %s)".formatted(validFrom));
			}
			if (validUntil != null && now.getTime() - tolerance >= validUntil.getTime()) {
				throw new TicketValidationException("SAML 1.1 assertion is expired (valid until %s)".formatted(validUntil));
			}
		}

		Element authenticationStatement = firstElement(assertion, SAML1_ASSERTION_NS, "AuthenticationStatement");
		// The NameIdentifier of the AuthenticationStatement is preferred; without that statement,
		// the first one anywhere in the assertion is used.
		Element nameIdentifier = firstElement(authenticationStatement != null ? authenticationStatement : assertion, SAML1_ASSERTION_NS, "NameIdentifier");
		if (nameIdentifier == null || nameIdentifier.getTextContent().isBlank()) {
			throw new TicketValidationException("No principal (NameIdentifier) in SAML 1.1 assertion");
		}
		Date authenticationDate = authenticationStatement != null ? parseDate(authenticationStatement.getAttribute("AuthenticationInstant")) : null;

		Map<String, Object> attributes = new HashMap<>();
		// Attributes are collected from every descendant of the assertion, and a repeated
		// AttributeName overwrites the earlier entry.
		NodeList attributeElements = assertion.getElementsByTagNameNS(SAML1_ASSERTION_NS, "Attribute");
		for (int i = 0; i < attributeElements.getLength(); i++) {
			Element attribute = (Element) attributeElements.item(i);
			NodeList valueElements = attribute.getElementsByTagNameNS(SAML1_ASSERTION_NS, "AttributeValue");
			List<String> values = new ArrayList<>();
			for (int j = 0; j < valueElements.getLength(); j++) {
				values.add(valueElements.item(j).getTextContent().trim());
			}
			// A single value is stored as a plain String, and zero or several values as a List, so
			// an attribute with no values maps to an empty list.
			attributes.put(attribute.getAttribute("AttributeName"), values.size() == 1 ? values.getFirst() : values);
		}

		String principalName = nameIdentifier.getTextContent().trim();
		return new AssertionImpl(new AttributePrincipalImpl(principalName, attributes), validFrom, validUntil, authenticationDate, attributes);
	}

	private static Document parse(String xml) throws TicketValidationException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// Any DOCTYPE declaration makes the parse fail, which, like every parse error here,
			// becomes a TicketValidationException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new TicketValidationException(e);
		}
	}

	private static Element firstElement(Element parent, String namespace, String localName) {
		// getElementsByTagNameNS searches all descendants, not only children, so the first match
		// may sit at any depth.
		NodeList elements = parent.getElementsByTagNameNS(namespace, localName);
		return elements.getLength() > 0 ? (Element) elements.item(0) : null;
	}

	private static Date parseDate(String value) {
		// DOM getAttribute returns an empty string for a missing attribute, and that maps to null
		// here; a value that is not ISO-8601 makes Instant.parse throw DateTimeParseException.
		return value == null || value.isBlank() ? null : Date.from(Instant.parse(value.trim()));
	}

	private static String escapeXml(String text) {
		// The & is replaced first so that the ampersands of the entities added after it are not
		// escaped again; a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
