/*
 * Builds GP webpay card-payment orders and the signed redirect URL to the gateway, checks the
 * signature on returned results, and queries payment status over SOAP. Per-department values,
 * namely gateway URL, return URL, merchant number and bank code, come from contextual providers
 * keyed by the department. Each signed string is made by picking fields from a name-to-value map
 * in a fixed order from GpwebpayConstants, joining them with '|', signing with messageSigner and
 * Base64-encoding the result. Verification rebuilds the same kind of string from the result fields
 * and checks the decoded digest with messageVerifier.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.BooleanToBinaryNumberStringConverter;
import cz.sollania.portaro.commons.crypto.MessageSigner;
import cz.sollania.portaro.commons.crypto.MessageVerifierWithCertificate;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;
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
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GpwebpayTemplate {

    /**
     * Separator between signed values, used both for the digest strings and for the status-request
     * signature.
     */
    private static final String DELIM = "|";

    public static final String BANK_CODE_KB = "0100";

    @NonNull
    private final ContextualProvider<Department, @NonNull String> gpwebpayUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantReturnUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantNumberProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> bankCodeProvider;
    @NonNull
    private final MessageSigner messageSigner;
    @NonNull
    private final MessageVerifierWithCertificate messageVerifier;
    @NonNull
    private final SoapCaller soapCaller;
    /**
     * Turns DEPOSITFLAG into its string form; it is built in the constructor from
     * BooleanToBinaryNumberStringConverter rather than injected.
     */
    @NonNull
    private final Function<@NonNull Boolean, @NonNull String> booleanToStringConverter;

    public GpwebpayTemplate(
            @NonNull final ContextualProvider<Department, @NonNull String> gpwebpayUrlProvider,
            @NonNull final ContextualProvider<Department, @NonNull String> merchantReturnUrlProvider,
            @NonNull final ContextualProvider<Department, @NonNull String> merchantNumberProvider,
            @NonNull final ContextualProvider<Department, @NonNull String> bankCodeProvider,
            @NonNull final MessageSigner messageSigner,
            @NonNull final MessageVerifierWithCertificate messageVerifier,
            @NonNull final SoapCaller soapCaller) {
        final BooleanToBinaryNumberStringConverter converter = new BooleanToBinaryNumberStringConverter();
        this.booleanToStringConverter = converter::convert;
        this.gpwebpayUrlProvider = gpwebpayUrlProvider;
        this.merchantReturnUrlProvider = merchantReturnUrlProvider;
        this.merchantNumberProvider = merchantNumberProvider;
        this.bankCodeProvider = bankCodeProvider;
        this.messageSigner = messageSigner;
        this.messageVerifier = messageVerifier;
        this.soapCaller = soapCaller;
    }

    /**
     * The amount is the item sum times 100, cast to long, which truncates rather than rounds, so a
     * sum of 150.5 gives 15050. A new gateway order number is generated on every call, while
     * merchantOrderNumber is passed through unchanged and may be null.
     */
    public GpwebpayPaymentOrder createPaymentOrder(final PayCommand request, final String merchantOrderNumber) {
        return new GpwebpayPaymentOrder(
                merchantNumberProvider.getOn(request.getDepartment()),
                "CREATE_ORDER",
                (long)(request.getItems().getSum()*100),
                createOrderNumber(),
                merchantOrderNumber,
                203,
                true,
                merchantReturnUrlProvider.getOn(request.getDepartment()),
                "CRD"
        );
    }

    public String createPaymentGatewayUrl(final GpwebpayPaymentOrder order, final Department payRequestDepartment) {
        final UrlCreator url = new UrlCreator().serverBaseUrl(gpwebpayUrlProvider.getOn(payRequestDepartment));
        // HashMap gives no fixed parameter order, which does not matter here because the DIGEST is
        // computed separately over a fixed field order from a map rebuilt from the same order.
        createDataMapOfOrder(order).forEach(url::addParameter);
        url.addParameter("DIGEST", createSignature(order));
        return url.build();
    }

    public boolean verifyOrderResult(final GpwebpayPaymentOrderResult orderResult) {
        final Map<String, String> dataMap = createDataMapOfResult(orderResult);
        // Fields are taken in ORDERED_RESULT_DIGEST_PARAMS order, and an absent MERORDERNUM is
        // skipped, so no empty segment appears between separators.
        final String stringToVerify = createJoinedDataString(dataMap, GpwebpayConstants.ORDERED_RESULT_DIGEST_PARAMS);
        final String basedSignature = orderResult.getDigest();
        // The digest arrives Base64-encoded and must be decoded to raw signature bytes before it
        // can be verified.
        final byte[] signatureBytes = StringUtil.base64ToBytes(basedSignature);
        return messageVerifier.verify(stringToVerify, signatureBytes);
    }

    public PaymentStatusResponse getPaymentStatus(final String orderNumber, final Department payRequestDepartment) {
        // A random UUID without dashes identifies this request; it is both signed and sent, so
        // each status query carries its own signed message id.
        final String messageId = ObjectUtil.generateUUIDWithoutDashes();
        final String merchantNumber = merchantNumberProvider.getOn(payRequestDepartment);
        final String bankCode = bankCodeProvider.getOn(payRequestDepartment);
        // The signed values must be in this exact order and must be the same ones placed in
        // PaymentStatusRequest below, joined as messageId|bankCode|merchantNumber|orderNumber.
        final List<String> valuesForSignature = List.of(
                messageId, bankCode, merchantNumber, orderNumber
        );
        final String stringToSign = StringUtil.listToString(valuesForSignature, DELIM);
        final String signature = createBased64Signature(stringToSign);
        final HeadlessXmlsoapEnvelope<GetPaymentStatusBody> envelope = new HeadlessXmlsoapEnvelope<>(
                new GetPaymentStatusBody(
                        new GetPaymentStatus(
                                new PaymentStatusRequest(messageId, bankCode, merchantNumber, orderNumber, signature)
                        )
                )
        );
        log.info("Calling SOAP request for {}", envelope.body());
        final Envelope response = soapCaller.call(envelope, Envelope.class);
        // Unwraps the nested envelope, body and wrapper objects down to the inner status response.
        return response.getBody().getPaymentStatusResponse().getPaymentStatusResponse();
    }

    /**
     * Builds the gateway order number by concatenating three parts: the current millis limited to
     * 10 characters, a random number zero-padded to 3 characters, and a sequence number padded and
     * limited to 2 characters. Orders created in the same millisecond are therefore told apart by
     * the random and sequence digits.
     */
    private String createOrderNumber() {
        final String timePart = StringUtil.limitCharsLeftTrim(
                String.valueOf(System.currentTimeMillis()), 10
        );
        final String randomPart = StringUtil.fillToSize(
                String.valueOf(Math.round(Math.random() * 1000)), '0', 3, true
        );
        final String sequencePart = StringUtil.limitCharsLeftTrim(
                StringUtil.fillToSize(
                        String.valueOf(Sequence.getNextNumber()), '0', 2, true
                ),
                2
        );
        return timePart + randomPart + sequencePart;
    }

    private Map<String, String> createDataMapOfOrder(GpwebpayPaymentOrder order) {
        final HashMap<String, String> map = new HashMap<>();

        map.put("MERCHANTNUMBER", order.getMerchantNumber());

        map.put("OPERATION", order.getOperation());
        map.put("ORDERNUMBER", order.getOrderNumber());
        map.put("AMOUNT", String.valueOf(order.getAmount()));
        map.put("CURRENCY", String.valueOf(order.getCurrency()));
        map.put("DEPOSITFLAG", booleanToStringConverter.apply(order.getDeposit()));
        // MERORDERNUM is optional. Leaving the key out, rather than mapping it to null, keeps it
        // out of both the URL parameters and the joined digest string.
        if (order.getMerchantOrderNumber() != null) {
            map.put("MERORDERNUM", order.getMerchantOrderNumber());
        }

        map.put("URL", order.getMerchantUrl());

        map.put("PAYMETHOD", order.getPayMethod());

        return map;
    }

    private Map<String, String> createDataMapOfResult(GpwebpayPaymentOrderResult result) {
        final HashMap<String, String> map = new HashMap<>();

        map.put("OPERATION", result.getOperation());
        map.put("ORDERNUMBER", result.getOrderNumber());
        // Same optional handling as for orders, so a result without a merchant order number is
        // checked against a string without that field.
        if (result.getMerchantOrderNumber() != null) {
            map.put("MERORDERNUM", result.getMerchantOrderNumber());
        }

        // The return codes are converted with String.valueOf so that they join as text in the
        // digest string.
        map.put("PRCODE", String.valueOf(result.getPrimaryReturnCode()));
        map.put("SRCODE", String.valueOf(result.getSecondaryReturnCode()));
        map.put("RESULTTEXT", result.getResultString());

        return map;
    }

    // Signs the order fields joined in the order required by the gateway
    private String createSignature(GpwebpayPaymentOrder dto) {
        final Map<String, String> dataMap = createDataMapOfOrder(dto);
        final String stringToSign = createJoinedDataString(dataMap, GpwebpayConstants.ORDERED_REQUEST_DIGEST_PARAMS);
        return createBased64Signature(stringToSign);
    }

    private String createBased64Signature(final String stringToSign) {
        final byte[] signatureBytes = messageSigner.sign(stringToSign);
        String basedSignature = StringUtil.bytesToBase64(signatureBytes);
        // CR and LF are removed so the Base64 value stays on one line whether or not the encoder
        // wraps its output. This keeps it usable both as a URL parameter and as a SOAP field.
        basedSignature = basedSignature
                .replaceAll("\r", "")
                .replaceAll("\n", "")
        ;
        return basedSignature;
    }

    /**
     * Walks orderRule rather than the map, so the output follows the rule's order. Keys missing
     * from the map are skipped, and map keys not in the rule are ignored. For example, the map
     * {A=1, C=3} with the rule [A, B, C] gives '1|3'.
     */
    private static String createJoinedDataString(final Map<String, String> dataMap, final List<String> orderRule) {
        return orderRule.stream()
                .filter(dataMap::containsKey)
                .map(dataMap::get)
                .collect(Collectors.joining(DELIM));
    }

}
