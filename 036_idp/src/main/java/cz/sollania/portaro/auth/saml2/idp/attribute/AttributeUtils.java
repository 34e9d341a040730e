/*
 * Static helpers that wrap a single value into a SAML2 Attribute using the URI-reference name
 * format. The String and Boolean overloads each build a typed XML value element and pass it to the
 * XMLObject overload, which creates and fills the Attribute.
 */
package cz.sollania.portaro.auth.saml2.idp.attribute;

import lombok.NonNull;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSBoolean;
import org.opensaml.core.xml.schema.XSBooleanValue;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.impl.XSBooleanBuilder;
import org.opensaml.core.xml.schema.impl.XSStringBuilder;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.impl.AttributeBuilder;

/**
 * Builds a SAML2 Attribute (name format uri) holding one value.
 */
public class AttributeUtils {

    /**
     * Every overload ends here. A new Attribute is created on each call, so the value list holds
     * exactly the one given value. The name format is always URI reference, which matches the
     * urn:oid names this module uses.
     */
    public static Attribute buildAttribute(@NonNull String name, @NonNull XMLObject attributeValue) {
        Attribute attribute = new AttributeBuilder().buildObject();
        attribute.setName(name);
        attribute.setNameFormat(Attribute.URI_REFERENCE);
        attribute.getAttributeValues().add(attributeValue);
        return attribute;
    }

    public static Attribute buildAttribute(@NonNull String name, @NonNull String value) {
        // The value element is named AttributeValue and carries the xs:string schema type, so the
        // receiver can read the value's type from the XML.
        XSString attributeValue = new XSStringBuilder().buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
        attributeValue.setValue(value);
        return buildAttribute(name, attributeValue);
    }

    public static Attribute buildAttribute(@NonNull String name, @NonNull Boolean value) {
        XSBoolean attributeValue = new XSBooleanBuilder().buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSBoolean.TYPE_NAME);
        // The second argument of XSBooleanValue is false, so the value is written as the words
        // true and false rather than as 1 and 0.
        attributeValue.setValue(new XSBooleanValue(value, false));
        return buildAttribute(name, attributeValue);
    }

}
