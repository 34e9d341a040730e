/*
 * Turns a SAMLRequest HTTP parameter into an AuthnRequest in three ordered stages: base64
 * decoding, raw DEFLATE inflation to UTF-8 XML, and Jackson XML binding. Each stage wraps any
 * Throwable in a ConversionException that names the stage, and the XML stage also includes the XML
 * text. unmarshallXml is public, so XML that is already inflated can skip the first two stages.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.binary.Base64;

@Slf4j
@RequiredArgsConstructor
public class AuthnRequestUnmarshaller {

    @NonNull
    private final ObjectMapper xmlMapper;

    public AuthnRequest unmarshallHttpParameterRequest(@NonNull String base64SamlRequest) {
        byte[] base64Decoded = base64Decode(base64SamlRequest);
        String xml = inflate(base64Decoded);
        return unmarshallXml(xml);
    }

    public AuthnRequest unmarshallXml(String xml) {
        try {
            return xmlMapper.readValue(xml, AuthnRequest.class);
        }
        catch (Throwable e) {
            throw new ConversionException("Cannot read SAMLRequest xml: %s, xml is:\n%s".formatted(e, xml), e);
        }
    }

    private String inflate(byte[] base64Decoded) {
        try {
            return samlInflate(base64Decoded);
        }
        catch (Throwable e) {
            throw new ConversionException("Cannot inflate base64-decoded SAMLRequest parameter: %s".formatted(e), e);
        }
    }

    private byte[] base64Decode(String base64SamlRequest) {
        try {
            return samlDecode(base64SamlRequest);
        }
        catch (Throwable e) {
            throw new ConversionException("Cannot base64-decode SAMLRequest parameter: %s".formatted(e), e);
        }
    }

    static byte[] samlDecode(String s) {
        // A line length of 0 turns off line wrapping. Commons-codec decoding skips characters
        // outside the base64 alphabet, so embedded line breaks do not fail decoding.
        return new Base64(0, new byte[]{'\n'}).decode(s);
    }

    @SneakyThrows
    static String samlInflate(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // raw DEFLATE data without zlib header
        InflaterOutputStream iout = new InflaterOutputStream(out, new Inflater(true));
        iout.write(b);
        // finish() pushes the remaining inflated bytes into out before it is read. Without it, the
        // tail of the XML could be missing.
        iout.finish();
        return out.toString(StandardCharsets.UTF_8.name());
    }

}
