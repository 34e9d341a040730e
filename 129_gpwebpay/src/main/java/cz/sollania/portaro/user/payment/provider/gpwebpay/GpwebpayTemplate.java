/*
 * Builds and checks the signed messages exchanged with the GP webpay gateway. An outgoing order
 * becomes a parameter map, which is joined with "|" in the key order listed in GpwebpayConstants
 * and signed with the merchant signer; the result forms the DIGEST parameter of the redirect URL.
 * A returned result is joined the same way and checked against its base64 DIGEST by the
 * certificate verifier. Status queries are SOAP calls signed over the message id, bank code,
 * merchant number and order number. The gateway URL, return URL, merchant number and bank code are
 * looked up per department on each call.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.bool.BooleanToBinaryNumberStringConverter;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.MessageSigner;
import cz.sollania.portaro.commons.crypto.MessageVerifierWithCertificate;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.PriceUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.soap.HeadlessXmlsoapEnvelope;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.SoapCaller;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.request.GetPaymentStatus;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.request.GetPaymentStatusBody;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.request.PaymentStatusRequest;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response.Envelope;
import cz.sollania.portaro.user.payment.provider.gpwebpay.soap.getpaymentstatus.response.PaymentStatusResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class GpwebpayTemplate {

    /**
     * This separator is used in every signed or verified string, so the signing side and the
     * verifying side must agree on it.
     */
    private static final String DELIM = "|";
    public static final String BANK_CODE_KB = "0100";

    @NonNull private final ContextualProvider<Department, @NonNull String> gpwebpayUrlProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> merchantReturnUrlProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> merchantNumberProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> bankCodeProvider;
    @NonNull private final MessageSigner messageSigner;
    @NonNull private final MessageVerifierWithCertificate messageVerifier;
    @NonNull private final SoapCaller soapCaller;

    /**
     * The same conversion renders DEPOSITFLAG both in the URL and in the signed string, so the two
     * always carry the same text.
     */
    @NonNull private final Function<@NonNull Boolean, @NonNull String> booleanToStringConverter = new BooleanToBinaryNumberStringConverter()::convert;

    /**
     * Each call generates a fresh gateway order number; the merchant order number is passed
     * through unchanged, and deposit true and pay method CRD are fixed.
     */
    public GpwebpayPaymentOrder createPaymentOrder(PayCommand request, String merchantOrderNumber) {

        return new GpwebpayPaymentOrder(
                merchantNumberProvider.getOn(request.department()),
                "CREATE_ORDER", PriceUtil.toMinorUnitsLong(request.items().getSum()),
                createOrderNumber(),
                merchantOrderNumber,
                203, // ISO 4217 numeric code of CZK
                true,
                merchantReturnUrlProvider.getOn(request.department()),
                "CRD");
    }

    public String createPaymentGatewayUrl(GpwebpayPaymentOrder order, Department payRequestDepartment) {

        // The parameters come from a HashMap, so their order in the URL is unspecified; the
        // signature does not depend on that order because createSignature joins values in a fixed
        // key order.
        UrlCreator url = new UrlCreator().serverBaseUrl(gpwebpayUrlProvider.getOn(payRequestDepartment));

        Map<String, String> orderMap = createDataMapOfOrder(order);
        orderMap.forEach(url::addParameter);

        // DIGEST is computed from a second map built from the same order, so the signed values
        // equal the values put in the URL.
        url.addParameter("DIGEST", createSignature(order));

        return url.build();
    }

    /**
     * Rebuilds the string the gateway signed from the fields it returned, then checks the
     * base64-decoded DIGEST against that string with the certificate-based verifier.
     */
    public boolean verifyOrderResult(GpwebpayPaymentOrderResult orderResult) {

        Map<String, String> dataMap = createDataMapOfResult(orderResult);
        // Keys missing from the map, such as an absent MERORDERNUM or RESULTTEXT, are skipped entirely rather
        // than joined as empty, so the verified string matches one built without that field.
        String stringToVerify = createJoinedDataString(dataMap, GpwebpayConstants.ORDERED_RESULT_DIGEST_PARAMS);

        String basedSignature = orderResult.getDigest();
        byte[] signatureBytes = StringUtil.base64ToBytes(basedSignature);
        return messageVerifier.verify(stringToVerify, signatureBytes);
    }

    public PaymentStatusResponse getPaymentStatus(String orderNumber, Department payRequestDepartment) {

        // A fresh dash-less UUID per call is both the message id and the first signed field, so no
        // two status requests carry the same signed text.
        String messageId = UuidGenerator.forIdentifierWithoutDashes();
        String merchantNumber = merchantNumberProvider.getOn(payRequestDepartment);
        String bankCode = bankCodeProvider.getOn(payRequestDepartment);

        // The order of fields matters: with message id m, bank code b, merchant n and order o, the
        // signed text is "m|b|n|o".
        List<String> valuesForSignature = List.of(messageId, bankCode, merchantNumber, orderNumber);
        String stringToSign = StringUtil.listToString(valuesForSignature, DELIM);
        String signature = createBased64Signature(stringToSign);
        HeadlessXmlsoapEnvelope<GetPaymentStatusBody> envelope = new HeadlessXmlsoapEnvelope<>(
                new GetPaymentStatusBody(new GetPaymentStatus(
                        new PaymentStatusRequest(messageId, bankCode, merchantNumber, orderNumber, signature))));
        log.info("Calling SOAP request for {}", envelope.body());
        Envelope response = soapCaller.call(envelope, Envelope.class);
        // The status response sits inside the envelope, then the body, then a wrapper element of
        // the same name.
        return response.getBody().getPaymentStatusResponse().getPaymentStatusResponse();
    }

    /**
     * Concatenates three parts: the current epoch milliseconds limited to 10 characters, a random
     * number padded with '0' to 3 characters, and the next shared sequence number padded and
     * limited to 2 characters. Math.round(Math.random() * 999) gives 0 to 999 inclusive, with each
     * end at half the weight of the other values.
     */
    private String createOrderNumber() {

        String timePart = StringUtil.limitCharsLeftTrim(String.valueOf(System.currentTimeMillis()), 10);
        String randomPart = StringUtil.fillToSize(String.valueOf(Math.round(Math.random() * 999)), '0', 3, true);
        String sequencePart = StringUtil.limitCharsLeftTrim(StringUtil.fillToSize(String.valueOf(Sequence.getNextNumber()), '0', 2, true), 2);
        return timePart + randomPart + sequencePart;
    }

    private Map<String, String> createDataMapOfOrder(GpwebpayPaymentOrder order) {

        Map<String, String> map = new HashMap<>();
        map.put("MERCHANTNUMBER", order.getMerchantNumber());
        map.put("OPERATION", order.getOperation());
        map.put("ORDERNUMBER", order.getOrderNumber());
        map.put("AMOUNT", String.valueOf(order.getAmount()));
        map.put("CURRENCY", String.valueOf(order.getCurrency()));
        map.put("DEPOSITFLAG", booleanToStringConverter.apply(order.getDeposit()));
        // A null merchant order number is neither sent in the URL nor included in the signed
        // string.
        if (order.getMerchantOrderNumber() != null) {
            map.put("MERORDERNUM", order.getMerchantOrderNumber());
        }
        map.put("URL", order.getMerchantUrl());
        map.put("PAYMETHOD", order.getPayMethod());
        return map;
    }

    private Map<String, String> createDataMapOfResult(GpwebpayPaymentOrderResult result) {

        Map<String, String> map = new HashMap<>();
        map.put("OPERATION", result.getOperation());
        map.put("ORDERNUMBER", result.getOrderNumber());
        if (result.getMerchantOrderNumber() != null) {
            map.put("MERORDERNUM", result.getMerchantOrderNumber());
        }
        // PRCODE and SRCODE are always present; a null code becomes the text "null" through
        // String.valueOf(Object).
        map.put("PRCODE", String.valueOf(result.getPrimaryReturnCode()));
        map.put("SRCODE", String.valueOf(result.getSecondaryReturnCode()));
        if (result.getResultString() != null) {
            map.put("RESULTTEXT", result.getResultString());
        }
        return map;
    }

    private String createSignature(GpwebpayPaymentOrder dto) {

        Map<String, String> dataMap = createDataMapOfOrder(dto);
        String stringToSign = createJoinedDataString(dataMap, GpwebpayConstants.ORDERED_REQUEST_DIGEST_PARAMS);
        return createBased64Signature(stringToSign);
    }

    private String createBased64Signature(String stringToSign) {

        byte[] signatureBytes = messageSigner.sign(stringToSign);
        String basedSignature = StringUtil.bytesToBase64(signatureBytes);
        // Line breaks that the base64 encoder may insert are removed, so the signature is a single
        // token in the URL parameter and in the SOAP field.
        basedSignature = basedSignature.replaceAll("\r", "").replaceAll("\n", "");
        return basedSignature;
    }

    /**
     * Keys are taken in orderRule's order and keys absent from the map are skipped; for example,
     * the map {OPERATION=CREATE_ORDER, ORDERNUMBER=123} with the rule [MERCHANTNUMBER, OPERATION,
     * ORDERNUMBER] gives "CREATE_ORDER|123".
     */
    private static String createJoinedDataString(Map<String, String> dataMap, List<String> orderRule) {

        return orderRule.stream()
                .filter(dataMap::containsKey)
                .map(dataMap::get)
                .collect(Collectors.joining(DELIM));
    }
}
