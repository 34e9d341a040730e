/*
 * Declares the HTTP calls to the card payment gateway's API version 1.8 as a Spring Cloud
 * OpenFeign interface. Echo calls check that the gateway answers, and payment/init opens a
 * payment. Process and status take the merchant id, pay id, timestamp and signature as path
 * segments. Close, reverse and refund send a JSON body. CsobGwDynamicDepartmentedClient builds a
 * proxy of this interface for each call and maps its own department-aware methods onto these.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentCloseRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentInitRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRefundRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * CsobGwDynamicDepartmentedClient does not use this URL. It builds its proxies with Feign.builder
 * and points each one at the department's API URL, and it sets that target again in a request
 * interceptor.
 */
@FeignClient(
        value="csob",
        url="https://thisWillBeReplacedWithInterceptor"
)
public interface CsobGwClient {

    @PostMapping(path = "/api/v1.8/echo")
    CsobGwEchoResponse echoPost(@RequestBody CsobGwEchoRequest request);

    /**
     * GET variant of echo: the three values travel as path segments, so a slash inside the
     * signature would split the path. CsobGwDynamicDepartmentedClient re-encodes such slashes for
     * echo and status paths.
     */
    @GetMapping(path = "/api/v1.8/echo/{merchantId}/{timestamp}/{signature}")
    CsobGwEchoResponse echoGet(@PathVariable("merchantId") String merchantId,
                               @PathVariable("timestamp") String timestamp,
                               @PathVariable("signature") String signature);

    @PostMapping(path = "/api/v1.8/echo/customer")
    CsobGwEchoCustomerResponse echoCustomer(@RequestBody CsobGwEchoCustomerRequest request);

    @PostMapping(path = "/api/v1.8/payment/init")
    CsobGwPaymentResponse paymentInit(@RequestBody CsobGwPaymentInitRequest request);

    @GetMapping(path = "/api/v1.8/payment/process/{merchantId}/{payId}/{timestamp}/{signature}")
    CsobGwPaymentResponse paymentProcess(@PathVariable("merchantId") String merchantId,
                                         @PathVariable("payId") String payId,
                                         @PathVariable("timestamp") String timestamp,
                                         @PathVariable("signature") String signature);

    @GetMapping(path = "/api/v1.8/payment/status/{merchantId}/{payId}/{timestamp}/{signature}")
    CsobGwPaymentResponse paymentStatus(@PathVariable("merchantId") String merchantId,
                                        @PathVariable("payId") String payId,
                                        @PathVariable("timestamp") String timestamp,
                                        @PathVariable("signature") String signature);

    /**
     * Close, reverse and refund all use PUT with a JSON body, and they return the same response
     * type as init, process and status.
     */
    @PutMapping(path = "/api/v1.8/payment/close")
    CsobGwPaymentResponse paymentClose(@RequestBody CsobGwPaymentCloseRequest request);

    @PutMapping(path = "/api/v1.8/payment/reverse")
    CsobGwPaymentResponse paymentReverse(@RequestBody CsobGwPaymentRequest request);

    @PutMapping(path = "/api/v1.8/payment/refund")
    CsobGwPaymentResponse paymentRefund(@RequestBody CsobGwPaymentRefundRequest request);

}
