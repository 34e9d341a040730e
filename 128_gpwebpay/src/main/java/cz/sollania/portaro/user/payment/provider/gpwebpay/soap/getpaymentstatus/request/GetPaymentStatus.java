/*
 * Middle layer of the status request: it places the inner request under the paymentStatusRequest
 * element in the processing namespace.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

public record GetPaymentStatus(
        @JacksonXmlProperty(namespace = "http://gpe.cz/pay/pay-ws/proc/v1", localName = "paymentStatusRequest")
        @NonNull PaymentStatusRequest paymentStatusRequest
) {}
