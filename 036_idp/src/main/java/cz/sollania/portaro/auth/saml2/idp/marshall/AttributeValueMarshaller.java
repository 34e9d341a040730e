/*
 * Marshals AttributeValue objects using only the behaviour inherited from OpenSAML's base SAML
 * marshaller.
 */
package cz.sollania.portaro.auth.saml2.idp.marshall;

import org.opensaml.saml.common.AbstractSAMLObjectMarshaller;

public class AttributeValueMarshaller extends AbstractSAMLObjectMarshaller {
}
