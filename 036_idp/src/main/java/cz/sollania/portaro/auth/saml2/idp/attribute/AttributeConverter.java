/*
 * Converts a named attribute into OpenSAML Attribute objects, one per value. convertAttribute maps
 * each value through convertSingleAttributeValue, which picks the encoding from the attribute name
 * and the value's runtime type. The targeted-id attribute becomes a persistent NameID, qualified
 * by the identity provider's entity id for the department and by the requester's entity id. Every
 * other attribute is built from a plain String or Boolean value through AttributeUtils.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.opensaml.core.xml.XMLObjectBuilder;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.impl.AttributeValueImpl;

import static cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName.EDU_PERSON_TARGETED_ID;

@RequiredArgsConstructor
public class AttributeConverter {

    /**
     * Maps the current department to the identity provider entity id, which becomes the
     * NameQualifier of targeted ids.
     */
    private final @NonNull ContextualProvider<Department, @NonNull String> idpEntityIdProvider;

    public List<Attribute> convertAttribute(@NonNull NamedAttribute attr,
                                            @NonNull String requesterEntityId,
                                            @NonNull Department currentDepartment) {
        // Produces one single-valued Attribute per value, so an attribute with three values yields
        // a list of three Attributes that share the same name.
        return ListUtil.convert(
                attr.getValues(),
                value -> convertSingleAttributeValue(attr.getName(), value, requesterEntityId, currentDepartment)
        );
    }

    public Attribute convertSingleAttributeValue(@NonNull Saml2AttributeName attributeName,
                                                 @NonNull Object value,
                                                 @NonNull String requesterEntityId,
                                                 @NonNull Department currentDepartment) {
        String saml2AttributeName = attributeName.getSaml2AttributeName();

        // Only the targeted-id attribute is wrapped in a NameID; its value must be a String, or
        // the cast throws ClassCastException.
        if (attributeName == EDU_PERSON_TARGETED_ID) {
            var convertedValue = createNameIdAttributeValue(
                    (String) value,
                    idpEntityIdProvider.getOn(currentDepartment),
                    requesterEntityId
            );
            return AttributeUtils.buildAttribute(saml2AttributeName, convertedValue);
        } else {
            // Other attributes accept only String and Boolean values; any other type, for example
            // an Integer, throws IllegalArgumentException naming both the type and the attribute.
            if (value instanceof String) {
                return AttributeUtils.buildAttribute(saml2AttributeName, (String) value);
            } else if (value instanceof Boolean) {
                return AttributeUtils.buildAttribute(saml2AttributeName, (Boolean) value);
            } else {
                throw new IllegalArgumentException(
                        "Unsupported attribute value type %s for attribute %s"
                                .formatted(value.getClass(), attributeName)
                );
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static AttributeValueImpl createNameIdAttributeValue(String value, String nameQualifier, String spNameQualifier) {
        // Two builders come from OpenSAML's builder registry: one for the AttributeValue wrapper
        // and one for the NameID placed inside it.
        XMLObjectBuilder<AttributeValueImpl> attrBuilder = (XMLObjectBuilder<AttributeValueImpl>) XMLObjectSupport.getBuilder(AttributeValue.DEFAULT_ELEMENT_NAME);
        AttributeValueImpl attributeValue = attrBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);

        XMLObjectBuilder<org.opensaml.saml.saml2.core.AttributeValue> builder
                = (XMLObjectBuilder<AttributeValue>) XMLObjectSupport.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
        NameID nameId = (NameID) builder.buildObject(NameID.DEFAULT_ELEMENT_NAME);
        // In SAML, the persistent format marks the value as a stable, opaque identifier for this
        // particular pair of identity provider and service provider.
        nameId.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
        nameId.setValue(value);
        nameId.setNameQualifier(nameQualifier); //IDP EntityID (assertion issuer)
        nameId.setSPNameQualifier(spNameQualifier); //SP EntityID

        // The NameID is added as a child element of the AttributeValue rather than as text, which
        // is how a NameID-valued attribute is carried.
        attributeValue.getUnknownXMLObjects().add(nameId);

        return attributeValue;
    }

}
