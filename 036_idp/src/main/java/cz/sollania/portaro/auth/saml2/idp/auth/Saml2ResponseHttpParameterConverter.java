/*
 * Marshals an OpenSAML Response into a DOM element, serializes it to XML text, and base64-encodes
 * the UTF-8 bytes into the SAMLResponse form value. @SneakyThrows lets marshalling exceptions
 * escape unchecked.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.impl.ResponseMarshaller;
import org.springframework.core.convert.converter.Converter;
import org.w3c.dom.Element;

@Slf4j
public class Saml2ResponseHttpParameterConverter implements Converter<Response, String> {

    @SneakyThrows
    @Override
    public String convert(@NonNull Response response) {
        ResponseMarshaller responseMarshaller = new ResponseMarshaller();
        Element el = responseMarshaller.marshall(response);
        String originalAssertionString = SerializeSupport.nodeToString(el);

        // Uses the basic Base64 alphabet with no line breaks, producing a single-line value for
        // the form field.
        return Base64.getEncoder().encodeToString(originalAssertionString.getBytes(StandardCharsets.UTF_8));
    }
}
