/*
 * Jackson XML binding for the outer SOAP element of the status reply. Any other child of the
 * envelope, such as a Header, is skipped, and only the Body is kept.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * SOAP envelope of the payment status reply.
 */
@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope {

    /**
     * The Body element is named in the SOAP 1.1 envelope namespace.
     */
    @JacksonXmlProperty(namespace = "http://schemas.xmlsoap.org/soap/envelope/", localName = "Body")
    private Body body;
}
