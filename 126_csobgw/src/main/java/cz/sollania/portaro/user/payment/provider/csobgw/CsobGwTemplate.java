/*
 * Builds and signs requests for a card payment gateway and checks the signatures on its responses,
 * per department. Each signing method gathers a merchant number, a fresh timestamp and
 * request-specific values, and joins them with "|" in a fixed order. It then signs that string
 * through createBased64Signature and either hands the resulting request to apiClient or, in
 * createPaymentUrl, places it in a URL. verifyOrderResult rebuilds a response's string and checks
 * it with the department's verifier, and mapStatusToState translates gateway status codes into
 * PaymentState. All per-department settings and keys come from the ContextualProvider fields,
 * resolved with getOn at each call.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.MessageSigner;
import cz.sollania.portaro.commons.crypto.MessageVerifier;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.PriceUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwCartObject;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentInitRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class CsobGwTemplate {

    /**
     * Signer and verifier are resolved per department, so the keys used can differ between
     * departments.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull MessageSigner> messageSigner;
    @NonNull
    private final ContextualProvider<Department, @NonNull MessageVerifier> messageVerifier;

    /**
     * Base address of the gateway; createPaymentUrl appends the payment process path to it.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> csobGwUrl;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantReturnUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> merchantNumberProvider;

    /**
     * Sends the built requests; every call here passes the department along with the request.
     */
    @NonNull
    private final CsobGwDynamicDepartmentedClient apiClient;


    /**
     * Signs merchantNumber|timestamp. For a non-POST call the Base64 signature is URL-encoded,
     * because Base64 characters such as '+', '/' and '=' are not safe in a URL; for POST it stays
     * raw. methodPost is unboxed, so null throws NullPointerException.
     */
    public CsobGwEchoResponse getEcho(String merchantNumber, Department department, Boolean methodPost) {
        String timestamp = createTimestamp();

        List<String> valuesForSignature = List.of(
                merchantNumber,
                timestamp
        );
        String stringToSign = StringUtil.listToString(valuesForSignature, "|");
        String signature;
        if (methodPost) {
            signature = createBased64Signature(stringToSign, department);
        }
        else {
            signature = UrlUtils.encodeUrlParameter(createBased64Signature(stringToSign, department));
        }

        CsobGwEchoRequest echoRequest = new CsobGwEchoRequest(
                merchantNumber,
                timestamp,
                signature
        );

        return apiClient.echo(department, echoRequest, methodPost);
    }


    /**
     * @param request - payment request
     * @return - result code (async initiated) or error code
     */
    public CsobGwPaymentResponse createPaymentInit(String orderNumber, PayCommand request) {
        // Department exists
        Objects.requireNonNull(request.department(), "Payment request department cannot be null");

        // GET INITIAL VALUES
        String merchantNumber = merchantNumberProvider.getOn(request.department());
        String timestamp = createTimestamp();
        String returnUrl = merchantReturnUrlProvider.getOn(request.department());
        // The item sum becomes an integer in minor units, and that value is used both as the order
        // total and as the single cart line's amount.
        Integer totalAmount = PriceUtil.toMinorUnitsInteger(request.items().getSum());

        // The whole basket is sent as one cart line named after the department, cut to
        // MAX_LENGTH_CART_NAME characters; a null name would throw at length().
        String cartObjName = request.department().getName();
        if (cartObjName.length() > CsobGwConstants.MAX_LENGTH_CART_NAME) {
            cartObjName = cartObjName.substring(0, CsobGwConstants.MAX_LENGTH_CART_NAME);
        }
        // Quantity is the number of item amounts in the request, not a sum of units.
        Integer cartObjQuantity = request.items().getAmounts().size();
        String cartObjDescription = "Gateway payment";
        List<CsobGwCartObject> cartObjects = List.of(
                new CsobGwCartObject(cartObjName, cartObjQuantity, totalAmount, cartObjDescription)
        );

        //region SIGNITURE VALUES LIST
        List<String> valuesForSignature = List.of(
                merchantNumber,
                orderNumber,
                timestamp,
                "payment",
                "card",//TODO konfigurace?
                totalAmount.toString(),
                "CZK",//TODO konfigurace?
                "true",//TODO konfigurace?
                returnUrl,
                "POST",
                cartObjName,
                cartObjQuantity.toString(),
                totalAmount.toString(),
                cartObjDescription,
                "CZ"
        );
        //endregion

        String stringToSign = StringUtil.listToString(valuesForSignature, "|");
        // The list above must stay in step with the constructor arguments below: same values, same
        // order, with the null optional fields left out of the signed string.
        String signature = createBased64Signature(stringToSign, request.department());

        // The fixed strings and the boolean repeat the values that were signed; the null arguments
        // are optional fields that have no part in the signature.
        return apiClient.paymentInit(request.department(), new CsobGwPaymentInitRequest(
                merchantNumber,
                orderNumber,
                timestamp,
                "payment",
                "card",//TODO konfigurace?
                totalAmount,
                "CZK",//TODO konfigurace?
                true,//TODO konfigurace?
                returnUrl,
                "POST",
                cartObjects,
                null,
                null,
                "CZ",
                null,
                null,
                null,
                null,
                signature
        ));
    }


    /**
     * Status requests use a URL-encoded signature (encodedSignature is true).
     */
    public CsobGwPaymentResponse getPaymentStatus(String payId, Department department) {
        CsobGwPaymentRequest statusRequest = getPaymentRequest(payId, department, true);
        // TODO ROZHODNOUT O PARAMETRU!!!!!!!!!!!!!!!!!!!

        return apiClient.paymentStatus(department, statusRequest);
    }


    /**
     * Builds the same merchant|payId|timestamp signed request as a status query, but leaves the
     * Base64 signature unencoded.
     */
    public CsobGwPaymentResponse reversePayment(String payId, Department department) {
        CsobGwPaymentRequest reverseRequest = getPaymentRequest(payId, department, false);

        return apiClient.paymentReverse(department, reverseRequest);
    }


    /**
     * Do not use directly, only for extension! Without encoded = true can, but no need, be disabled encoding
     * of signature. Use {@link #getPaymentStatus} and {@link #reversePayment}
     */
    public CsobGwPaymentRequest getPaymentRequest(String payId, Department department, Boolean encodedSignature) {
        // The signed string is merchantNumber|payId|timestamp; encodedSignature chooses whether
        // the signature is URL-encoded, and a null value throws on unboxing.
        String merchantNumber = merchantNumberProvider.getOn(department);
        String timestamp = createTimestamp();

        List<String> valuesForSignature = List.of(
                merchantNumber,
                payId,
                timestamp
        );
        String stringToSign = StringUtil.listToString(valuesForSignature, "|");
        String signature;
        if (encodedSignature) {
            signature = UrlUtils.encodeUrlParameter(createBased64Signature(stringToSign, department));
        }
        else {
            signature = createBased64Signature(stringToSign, department);
        }

        return new CsobGwPaymentRequest(
                merchantNumber,
                payId,
                timestamp,
                signature
        );
    }





    /**
     * Returns a URL of the form base/process-path/merchantNumber/payId/timestamp/signature, so the
     * three signed values also appear as path segments.
     */
    public String createPaymentUrl(String merchantNumber, String payId, Department department)
    {
        String timestamp = createTimestamp();

        ArrayList<String> valuesForSignature = new ArrayList<>(List.of(
                merchantNumber,
                payId,
                timestamp
        ));
        String stringToSign = StringUtil.listToString(valuesForSignature, "|");
        // URL-encoding keeps '/' and '+' in the Base64 signature from splitting or altering the
        // path segment.
        String signature = UrlUtils.encodeUrlParameter(createBased64Signature(stringToSign, department));
        // The signature is added only after signing, so it becomes the last path segment without
        // being part of the signed string.
        valuesForSignature.add(signature);
        String stringToUrl = StringUtil.listToString(valuesForSignature, "/");


        //TODO nastaveni - navratova url obsahuje paydID - navrat zpet jen jako string bez dohledoveni

        return new UrlCreator().serverBaseUrl(csobGwUrl.getOn(department) +"/api/v1.8/payment/process").path(stringToUrl).build();
    }


    /**
     * Formats the current instant as a 14-digit yyyyMMddHHmmss string in the Czech time zone; each
     * signed request gets a fresh one.
     */
    private String createTimestamp() {
        Instant actDateTime = Instant.now();
        var formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        return formatter.format(ZonedDateTime.ofInstant(actDateTime, TimeZone.getTimeZone(CoreConstants.CZECH_TIME_ZONE_ID).toZoneId()));
    }


    /**
     * Concatenates up to 6 characters from the current millisecond time, a 2-character random part
     * and a 2-character sequence part, matching the 10 slots noted below.
     */
    public String createOrderNumber() {
        // 10 slots
        String timePart = StringUtil.limitCharsLeftTrim(String.valueOf(System.currentTimeMillis()), 6);
        // Math.round(Math.random() * 1000) yields 0 to 1000, so the number has one to four digits
        // before it is padded with '0' and limited to two characters.
        String randomPart = StringUtil.limitCharsLeftTrim(StringUtil.fillToSize(String.valueOf(Math.round(Math.random() * 1000)), '0', 2, true), 2);
        String sequencePart = StringUtil.limitCharsLeftTrim(StringUtil.fillToSize(String.valueOf(Sequence.getNextNumber()), '0', 2, true), 2);

        return timePart + randomPart + sequencePart;
    }


    /**
     * Signs the exact string with the department's signer and Base64-encodes the bytes; CR and LF
     * are removed so a line-wrapped Base64 output still gives a single-line signature.
     */
    private String createBased64Signature(String stringToSign, Department department) {
        // create signature for initRequest
        byte[] signatureBytes = messageSigner.getOn(department).sign(stringToSign);
        String basedSignature = StringUtil.bytesToBase64(signatureBytes);
        basedSignature = basedSignature.replaceAll("\r", "");
        basedSignature = basedSignature.replaceAll("\n", "");
        return basedSignature;
    }


    /**
     * Rebuilds the string the gateway signed: payId, timestamp, resultCode and resultMessage
     * always come first. paymentStatus, customerCode, authCode and statusDetail follow in that
     * order, each only when present and non-empty. The string is then checked against the
     * Base64-decoded signature with the department's verifier; a null resultCode throws
     * NullPointerException.
     */
    public boolean verifyOrderResult(CsobGwPaymentResponse result, Department department) {
        List<String> valuesForVerifyList = List.of(
                result.getPayId(),
                result.getTimestamp(),
                result.getResultCode().toString(),
                result.getResultMessage()
        );
        ArrayList<String> valuesForVerify = new ArrayList<>(valuesForVerifyList);

        if (result.getPaymentStatus() != null) {
            String paymentStatus = result.getPaymentStatus().toString();
            if (!paymentStatus.equals("")) {
                valuesForVerify.add(paymentStatus);
            }
        }

        addValidatedValue(valuesForVerify, result.getCustomerCode());
        addValidatedValue(valuesForVerify, result.getAuthCode());
        addValidatedValue(valuesForVerify, result.getStatusDetail());


        String stringToVerify = StringUtil.listToString(valuesForVerify, "|");
        String basedSignature = result.getSignature();

        byte[] signatureBytes = StringUtil.base64ToBytes(basedSignature);

        return messageVerifier.getOn(department).verify(stringToVerify, signatureBytes);
    }


    /**
     * Skips values that StringUtil.hasLength rejects, so absent optional fields add no empty
     * segment between '|' separators.
     */
    private void addValidatedValue(ArrayList<String> valuesForVerify, String value) {
        if (StringUtil.hasLength(value)) {
            valuesForVerify.add(value);
        }
    }



    /**
     * Looks up the code in the codebook and groups it. Based and in-progress codes map to CREATED;
     * canceled, revoked or declined to CANCELED; confirmed, waiting-for-posting or posted to PAID;
     * return processing or refunded to REFUNDED. Any other code reaches the default branch and
     * throws IncompatibleClassChangeError.
     */
    public PaymentState mapStatusToState(Integer paymentStatus) {
        PaymentStatusCode paymentStatusCode = PaymentStatusCode.CODEBOOK.getById(paymentStatus);

        PaymentState state;
        // If getById returns null, switching on it throws NullPointerException.
        switch (paymentStatusCode)
        {
            case PAYMENT_BASED : // FOR PAYID READY
            case PAYMENT_IN_PROGRESS : {
                state = PaymentState.CREATED;
                break;
            }
            case PAYMENT_CANCELED:
            case PAYMENT_REVOKED:
            case PAYMENT_DECLINED: {
                state = PaymentState.CANCELED;
                break;
            }
            case PAYMENT_CONFIRMED:
            case PAYMENT_WAITING_FOR_POSTING:
            case PAYMENT_POSTED: {
                state = PaymentState.PAID;
                break;
            }
            case PAYMENT_IN_RETURN_PROCESSING:
            case PAYMENT_REFUNDED: {
                state = PaymentState.REFUNDED;
                break;
            }
            default: {
                throw new IncompatibleClassChangeError();
            }
        }

        return state;
    }

}
