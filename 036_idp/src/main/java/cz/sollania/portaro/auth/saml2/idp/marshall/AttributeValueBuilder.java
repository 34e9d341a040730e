/*
 * Creates SAML 2.0 AttributeValue objects backed by AttributeValueImpl, defaulting to the SAML 2.0
 * assertion namespace, the standard element local name and its usual prefix.
 */
package cz.sollania.portaro.auth.saml2.idp.marshall;

import lombok.NonNull;

import org.opensaml.saml.common.AbstractSAMLObjectBuilder;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.AttributeValue;

public class AttributeValueBuilder extends AbstractSAMLObjectBuilder<AttributeValue> {

    @Override
    @NonNull
    public AttributeValue buildObject() {
        return buildObject(SAMLConstants.SAML20_NS, AttributeValue.DEFAULT_ELEMENT_LOCAL_NAME, SAMLConstants.SAML20_PREFIX);
    }

    @Override
    @NonNull
    public AttributeValue buildObject(final String namespaceURI, @NonNull final String localName, final String namespacePrefix) {
        // Every call returns a fresh instance; the no-argument form delegates here.
        return new AttributeValueImpl(namespaceURI, localName, namespacePrefix);
    }
}
