/*
 * Holds a SAML AttributeValue element whose content is free-form: text, child XML objects such as
 * a NameID, and unqualified attributes, kept in this class's own fields rather than those of the
 * XSAnyImpl base. The unmarshaller fills the child list and text, and marshalling reads them back
 * through the getters. Both collections are bound to this object as their parent at construction.
 */
package cz.sollania.portaro.auth.saml2.idp.marshall;

import jakarta.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import lombok.NonNull;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.impl.XSAnyImpl;
import org.opensaml.core.xml.util.AttributeMap;
import org.opensaml.core.xml.util.IndexedXMLObjectChildrenList;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.NameID;

public class AttributeValueImpl extends XSAnyImpl implements AttributeValue, XSAny {

    /**
     * List of child elements.
     */
    @NonNull
    private final IndexedXMLObjectChildrenList<XMLObject> unknownXMLObjects;

    /**
     * The attributes that aren't namespace qualified.
     */
    @NonNull
    private final AttributeMap unknownAttributes;

    /**
     * The text content of this element.
     */
    @Nullable
    private String textContent;

    /**
     * Constructor.
     *
     * @param namespaceURI         the namespace the element is in
     * @param elementLocalName     the local name of the XML element this Object represents
     * @param namespacePrefix      the prefix for the given namespace
     */
    protected AttributeValueImpl(final String namespaceURI, final String elementLocalName, final String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
        // Binding the list to this object gives each added child this element as its parent.
        unknownXMLObjects = new IndexedXMLObjectChildrenList<>(this);
        unknownAttributes = new AttributeMap(this);
    }

    @Override
    @Nullable
    public String getTextContent() {
        return textContent;
    }

    @Override
    public void setTextContent(@Nullable final String newContent) {
        // prepareForAssignment returns the new value and, when it differs from the old one, drops
        // any cached DOM so the next marshal reflects the change.
        this.textContent = prepareForAssignment(this.textContent, newContent);
    }

    public void setNameID(@Nullable final NameID nameId) {
        // Appends rather than replaces, so each call adds another child to the list.
        unknownXMLObjects.add(nameId);
    }

    @Override
    @NonNull
    public List<XMLObject> getUnknownXMLObjects() {
        return unknownXMLObjects;
    }

    @NonNull
    public List<XMLObject> getUnknownXMLObjects(@NonNull final QName typeOrName) {
        return (List<XMLObject>) unknownXMLObjects.subList(typeOrName);
    }

    @Nullable
    public List<XMLObject> getOrderedChildren() {
        // Read-only view over the live child list, so callers see later additions but cannot
        // modify it.
        return Collections.unmodifiableList(unknownXMLObjects);
    }

    @Override
    @NonNull
    public AttributeMap getUnknownAttributes() {
        return unknownAttributes;
    }
}
