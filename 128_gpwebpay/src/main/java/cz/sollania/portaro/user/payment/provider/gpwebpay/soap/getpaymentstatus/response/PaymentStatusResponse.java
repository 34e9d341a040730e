/*
 * Mutable bean that Jackson XML fills from the status reply. Unknown elements are skipped, so
 * extra fields in the reply do not make parsing fail.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * State of one order at the gateway: the numeric state, the status (CAPTURED, UNPAID...) and its
 * substatus.
 */
@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentStatusResponse {

    /**
     * Every field is named in the gateway's type namespace.
     */
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1/type")
    private String messageId;
    /**
     * Integer rather than int, so an absent state element stays null instead of becoming 0.
     */
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1/type")
    private Integer state;
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1/type")
    private String status;
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1/type")
    private String subStatus;
    /**
     * The gateway's signature over the reply, kept as plain text. Nothing here checks it.
     */
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1/type")
    private String signature;
}
