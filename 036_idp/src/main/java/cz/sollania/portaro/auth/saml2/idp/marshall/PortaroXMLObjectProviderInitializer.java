package cz.sollania.portaro.auth.saml2.idp.marshall;

import org.opensaml.core.xml.config.AbstractXMLObjectProviderInitializer;

/**
 * Extension of {@link AbstractXMLObjectProviderInitializer} that adds register custom Portaro XMLObjectProviders (links correct
 * objects to custom QNames etc.).
 */
public class PortaroXMLObjectProviderInitializer extends AbstractXMLObjectProviderInitializer {

    /**
     * Registers the builder, marshaller and unmarshaller mappings declared in this classpath file.
     * It must be on the classpath when OpenSAML initializes.
     */
    @Override
    protected String[] getConfigResources() {
        return new String[]{"/portaro-saml2-config.xml"};
    }
}
