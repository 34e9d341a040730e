/*
 * Implements the department-aware gateway client by building a fresh Feign proxy of CsobGwClient
 * for every call, pointed at the base URL that apiUrlProvider returns for the department. Each
 * proxy encodes and decodes JSON with the shared ObjectMapper and adds the user agent and a JSON
 * Content-Type header. It also rewrites echo and status paths so that slashes in the signature are
 * sent as %2F. Methods that take path values unpack them from the request object; the rest pass
 * the request through as the body.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentCloseRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentInitRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRefundRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import feign.Feign;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

@Slf4j
@RequiredArgsConstructor
public class CsobGwDynamicDepartmentedClient implements CsobGwDepartmentedClient {

    /**
     * Gives each department's base URL, which is used as the Feign target and again inside the
     * request interceptor.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    /**
     * Used only by fixTemplateUrl, to find where the merchant id segment sits in the path.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantIdProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public CsobGwEchoResponse echo(Department department, CsobGwEchoRequest request, Boolean postMethod) {
        // Each branch builds its own proxy; the GET branch copies the merchant id, timestamp and
        // signature from the request into the path.
        return postMethod ?
                getClientByDepartment(department).echoPost(request) :
                getClientByDepartment(department).echoGet(
                        request.getMerchantId(),
                        request.getTimestamp(),
                        request.getSignature()
                );
    }

    @Override
    public CsobGwEchoCustomerResponse echoCustomer(Department department, CsobGwEchoCustomerRequest request) {
        return getClientByDepartment(department).echoCustomer(request);
    }

    @Override
    public CsobGwPaymentResponse paymentInit(Department department, CsobGwPaymentInitRequest request) {
        return getClientByDepartment(department).paymentInit(request);
    }

    @Override
    public CsobGwPaymentResponse paymentProcess(Department department, CsobGwPaymentRequest processRequest) {
        return getClientByDepartment(department).paymentProcess(
                processRequest.getMerchantId(),
                processRequest.getPayId(),
                processRequest.getTimestamp(),
                processRequest.getSignature()
        );
    }

    @Override
    public CsobGwPaymentResponse paymentStatus(Department department, CsobGwPaymentRequest statusRequest) {
        return getClientByDepartment(department).paymentStatus(
                statusRequest.getMerchantId(),
                statusRequest.getPayId(),
                statusRequest.getTimestamp(),
                statusRequest.getSignature()
        );
    }

    @Override
    public CsobGwPaymentResponse paymentClose(Department department, CsobGwPaymentCloseRequest request) {
        return getClientByDepartment(department).paymentClose(request);
    }

    @Override
    public CsobGwPaymentResponse paymentReverse(Department department, CsobGwPaymentRequest request) {
        return getClientByDepartment(department).paymentReverse(request);
    }

    @Override
    public CsobGwPaymentResponse paymentRefund(Department department, CsobGwPaymentRefundRequest request) {
        return getClientByDepartment(department).paymentRefund(request);
    }

    /**
     * Nothing is cached, so each gateway call builds the proxy and reads the providers afresh.
     * SpringMvcContract lets Feign read the Spring mapping annotations on CsobGwClient, and FULL
     * logging writes request and response headers and bodies to the CsobGwClient logger.
     */
    private CsobGwClient getClientByDepartment(Department department) {
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(CsobGwClient.class))
                .logLevel(feign.Logger.Level.FULL)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Content-Type", "application/json"))
                .requestInterceptor(requestTemplate -> {
                    //NOTE: tohle je vyuzito pro posilani signatury v GET requestu, ktere je v tom driz v pathu
                    requestTemplate.uri(fixTemplateUrl(requestTemplate.path(), department));
                    // The target is set after the uri is rewritten, so the request keeps the
                    // department's base URL together with the rewritten path.
                    requestTemplate.target(apiUrlProvider.getOn(department));
                })
                .contract(new SpringMvcContract())
                .target(CsobGwClient.class, apiUrlProvider.getOn(department));
    }

    /**
     * Rewrites echo and status paths so that slashes in the trailing signature become %2F; any
     * other path is returned unchanged. It assumes that the first occurrence of the merchant id is
     * its path segment and that the timestamp is exactly 14 characters, the length of the literal
     * between its two slashes.
     */
    private String fixTemplateUrl(String path, Department department) {
        if (path.contains("/echo/")) {
            int merchantIndex = path.indexOf(merchantIdProvider.getOn(department));
            // Example with merchant id M1 and the path /api/v1.8/echo/M1/ followed by a
            // 14-character timestamp and /ab/c=: the merchant id starts at index 15, so the
            // signature starts at 15 + 2 + 16 = 33, and ab/c= becomes ab%2Fc=.
            int beginSignatureIndex = merchantIndex + merchantIdProvider.getOn(department).length() + "/12345678901234/".length();
            String signature = path.substring(beginSignatureIndex);
            String url = path.substring(0, beginSignatureIndex);

            signature = signature.replaceAll("/", "%2F");

            return url + signature;
        }

        if (path.contains("/status/")) {
            int merchantIndex = path.indexOf(merchantIdProvider.getOn(department));
            // The pay id sits between the merchant id and the timestamp, so its length is read
            // from the text after the merchant id and its slash, up to the next slash.
            String withoutApiPath = path.substring(merchantIndex + merchantIdProvider.getOn(department).length() + 1);
            int indexOfFirstSlash = withoutApiPath.indexOf("/");
            String paiIdEncoded = withoutApiPath.substring(0, indexOfFirstSlash);
            // Example: /api/v1.8/payment/status/M1/P9/ followed by a 14-character timestamp and
            // /ab/c=. The merchant id starts at 25, so the signature starts at 25 + 2 + 1 + 2 + 16
            // = 46.
            int beginSignatureIndex = merchantIndex + merchantIdProvider.getOn(department).length() + 1+ paiIdEncoded.length() + "/12345678901234/".length();

            String signature = path.substring(beginSignatureIndex);
            String url = path.substring(0, beginSignatureIndex);

            signature = signature.replaceAll("/", "%2F");

            return url + signature;
        }

        return path;
    }
}
