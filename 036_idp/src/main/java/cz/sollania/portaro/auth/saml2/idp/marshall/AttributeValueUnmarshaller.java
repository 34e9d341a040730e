/*
 * Rebuilds an AttributeValueImpl from parsed XML by appending each child element to its child list
 * and storing the element's text content.
 */
package cz.sollania.portaro.auth.saml2.idp.marshall;

import lombok.NonNull;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.common.AbstractSAMLObjectUnmarshaller;

public class AttributeValueUnmarshaller extends AbstractSAMLObjectUnmarshaller {

    /** {@inheritDoc} */
    @Override
    protected void processChildElement(@NonNull final XMLObject xmlObject, @NonNull final XMLObject childSAMLObject) {
        // The cast expects the builder registered for this element to have produced an
        // AttributeValueImpl; any other type fails with ClassCastException.
        final AttributeValueImpl attributeValue = (AttributeValueImpl) xmlObject;
        attributeValue.getUnknownXMLObjects().add(childSAMLObject);
    }

    /** {@inheritDoc} */
    @Override
    protected void processElementContent(@NonNull final XMLObject xmlObject, @NonNull final String elementContent) {
        final AttributeValueImpl xsAny = (AttributeValueImpl) xmlObject;

        xsAny.setTextContent(elementContent);
    }
}
