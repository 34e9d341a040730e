/*
 * Outermost layer of the status request: it wraps GetPaymentStatus as the getPaymentStatus
 * element, which wraps PaymentStatusRequest.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

public record GetPaymentStatusBody(
        @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1", localName = "getPaymentStatus")
        @NonNull GetPaymentStatus getPaymentStatus
) {}
