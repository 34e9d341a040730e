/*
 * Holds the single paymentStatusResponse child of the getPaymentStatusResponse element, which
 * Jackson XML fills while reading the reply and callers then read through the getter.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class GetPaymentStatusResponse {
    /**
     * Matched by both namespace and local name; if the reply lacks this element, the field stays
     * null.
     */
    @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1", localName = "paymentStatusResponse")
    private PaymentStatusResponse paymentStatusResponse;

    public PaymentStatusResponse getPaymentStatusResponse() {
        return paymentStatusResponse;
    }

    public void setPaymentStatusResponse(PaymentStatusResponse paymentStatusResponse) {
        this.paymentStatusResponse = paymentStatusResponse;
    }

    @Override
    public String toString() {
        return "GetPaymentStatusResponse{" +
                "paymentStatusResponse=" + paymentStatusResponse +
                '}';
    }
}
