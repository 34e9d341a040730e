/*
 * Immutable model of a SAML 2.0 AuthnRequest that Jackson reads from XML. Attributes of the root
 * element map to the fields, and Issuer is read from a child element in the assertion namespace.
 * The explicit constructor with ConstructorProperties lets Jackson bind by parameter, since @Value
 * makes every field final and generates no setters. Lombok's @NonNull on parameters makes
 * construction throw a NullPointerException when Destination, IssueInstant, ID, Version or Issuer
 * is absent. The two boolean flags go through a deserializer that accepts both word and digit
 * forms.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.time.Instant;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@JacksonXmlRootElement(namespace = "urn:oasis:names:tc:SAML:2.0:protocol", localName = "AuthnRequest")
public class AuthnRequest {

    /**
     * These names must follow the parameter order exactly. Reordering only one side would silently
     * bind XML values to the wrong parameters, for example swapping destination and issuer.
     */
    @ConstructorProperties({"assertionConsumerServiceURL", "assertionConsumerServiceIndex", "destination", "forceAuthn",
            "issueInstant", "id", "isPassive", "protocolBinding", "version", "issuer"})
    public AuthnRequest(
            @Nullable String assertionConsumerServiceURL,
            @Nullable Integer assertionConsumerServiceIndex,
            @NonNull String destination,
            @Nullable Boolean forceAuthn,
            @NonNull Instant issueInstant,
            @NonNull String id,
            @Nullable Boolean isPassive,
            @Nullable String protocolBinding,
            @NonNull String version,
            @NonNull String issuer
    ) {
        this.assertionConsumerServiceURL = assertionConsumerServiceURL;
        this.assertionConsumerServiceIndex = assertionConsumerServiceIndex;
        this.destination = destination;
        this.forceAuthn = forceAuthn;
        this.issueInstant = issueInstant;
        this.id = id;
        this.isPassive = isPassive;
        this.protocolBinding = protocolBinding;
        this.version = version;
        this.issuer = issuer;
    }

    /**
     * Public constant for the HTTP-POST binding URN. Nothing in this class applies it, so a
     * request without ProtocolBinding keeps null in that field.
     */
    public static final String DEFAULT_PROTOCOL_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

    /**
     * Both this URL and the index below are nullable, and nothing here requires either one to be
     * present. A caller must handle the case where both are null.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "AssertionConsumerServiceURL")
    @Nullable
    private String assertionConsumerServiceURL;
    @JacksonXmlProperty(isAttribute = true, localName = "AssertionConsumerServiceIndex")
    @Nullable
    private Integer assertionConsumerServiceIndex;
    @NonNull
    @JacksonXmlProperty(isAttribute = true, localName = "Destination")
    private String destination;
    /**
     * Parsed with NumericBooleanDeserializer, so both true/false and 1/0 are accepted, as XML
     * Schema boolean allows.
     */
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    @JacksonXmlProperty(isAttribute = true, localName = "ForceAuthn")
    @Nullable
    private Boolean forceAuthn;
    @NonNull
    @JacksonXmlProperty(isAttribute = true, localName = "IssueInstant")
    private Instant issueInstant;
    @NonNull
    @JacksonXmlProperty(isAttribute = true, localName = "ID")
    private String id;
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    @JacksonXmlProperty(isAttribute = true, localName = "IsPassive")
    @Nullable
    private Boolean isPassive;
    @JacksonXmlProperty(isAttribute = true, localName = "ProtocolBinding")
    @Nullable
    private String protocolBinding;
    @NonNull
    @JacksonXmlProperty(isAttribute = true, localName = "Version")
    private String version;
    /**
     * Unlike the other fields, Issuer is not an attribute. It is the text of the Issuer child
     * element, which lives in the assertion namespace rather than the protocol namespace of the
     * root.
     */
    @NonNull
    @JacksonXmlProperty(namespace = "urn:oasis:names:tc:SAML:2.0:assertion", localName = "Issuer")
    private String issuer;

    /**
     * Converts a scalar token to Boolean by comparing its text. It is needed because SAML senders
     * may write these flags as digits.
     */
    public static class NumericBooleanDeserializer extends JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // Matching is exact and case-sensitive. For example, IsPassive="1" yields true, "0"
            // yields false, and "TRUE" or "yes" fall through to the exception.
            String valueAsString = p.getValueAsString();
            if (valueAsString.equals("true") || valueAsString.equals("1")) {
                return true;
            }
            else if (valueAsString.equals("false") || valueAsString.equals("0")) {
                return false;
            }
            else {
                // The JsonParseException ends Jackson's read. AuthnRequestUnmarshaller then wraps
                // it in a ConversionException along with the XML text.
                throw new JsonParseException(p, "Current token (VALUE_STRING) not of boolean type, but %s".formatted(valueAsString));
            }
        }

    }

}
