/*
 * Stand-in for the ČSOB payment gateway (outside system, not rebuilt): its eAPI v1.8 for card
 * payments, as 126_csobgw CsobGwClient and CsobGwTemplate call it. One merchant (its id and
 * public key) is given at its start, with the gateway's own private key, which signs what it answers.
 * GET  /api/v1.8/echo/{merchantId}/{dttm}/{signature}: the connection check;
 * POST /api/v1.8/payment/init (JSON): a payment of the merchant, kept in state 1 (created), its payId answered;
 * GET  /api/v1.8/payment/process/{merchantId}/{payId}/{dttm}/{signature}: the gateway page of the payment;
 * GET  /api/v1.8/payment/status/{merchantId}/{payId}/{dttm}/{signature}: the payment's state;
 * PUT  /api/v1.8/payment/reverse (JSON merchantId, payId, dttm, signature): a paid payment not yet posted (4 or 7)
 * reversed, to 5 (revoked), any other resultCode 150.
 * Requests are signed by the merchant (the fields joined with "|" in the order of the API, SHA256withRSA,
 * base64, URL-encoded in a path), a bad signature or an unknown merchant is resultCode 110 or 120
 * (HTTP 400), an unknown payment resultCode 140. Answers are signed with the gateway's key in the same way.
 * A payment stays unpaid until someone pays it at the gateway page: POST /gw/{payId}/pay (the customer's
 * payment; only a test's own call makes it) sets it to 7 (waiting for posting) when the payment closes
 * itself (closePayment), else 4 (confirmed), and answers the form that sends the customer back to the
 * payment's returnUrl with the signed result. Plain JDK HTTP(S) server, in memory.
 */
package csobgw.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CsobGwStandIn implements AutoCloseable {

    private static final String API = "/api/v1.8";
    /** Fields of a payment init in the order they are signed; the cart items' fields come after returnMethod. */
    private static final List<String> INIT_FIELDS_BEFORE_CART = List.of("merchantId", "orderNo", "dttm", "payOperation", "payMethod",
            "totalAmount", "currency", "closePayment", "returnUrl", "returnMethod");
    private static final List<String> INIT_FIELDS_AFTER_CART = List.of("merchantData", "customerId", "language", "ttlSec", "logoVersion",
            "colorSchemeVersion", "customExpiry");
    private static final List<String> CART_FIELDS = List.of("name", "quantity", "amount", "description");

    /** One payment at the gateway: its init request and its state. */
    private static final class Payment {
        final JsonNode init;
        volatile int status = 1;

        Payment(JsonNode init) {
            this.init = init;
        }
    }

    private final HttpServer server;
    private final String merchantId;
    private final PublicKey merchantKey;
    private final PrivateKey gatewayKey;
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    private final AtomicLong nextPayId = new AtomicLong(0x3200000000L);
    private final ObjectMapper mapper = new ObjectMapper();

    private CsobGwStandIn(HttpServer server, String merchantId, PublicKey merchantKey, PrivateKey gatewayKey) {
        this.server = server;
        this.merchantId = merchantId;
        this.merchantKey = merchantKey;
        this.gatewayKey = gatewayKey;
    }

    /** Serves the gateway on the given (not yet started) server, e.g. an https server of the gateway's host names. */
    public static CsobGwStandIn start(HttpServer server, String merchantId, PublicKey merchantKey, PrivateKey gatewayKey) {
        CsobGwStandIn standIn = new CsobGwStandIn(server, merchantId, merchantKey, gatewayKey);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            // path segments, URL-decoded ("+" is itself in a path): "", "api", "v1.8", operation...
            List<String> segments = Arrays.stream(path.split("/")).map(s -> URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8)).toList();
            if (method.equals("GET") && path.startsWith(API + "/echo/") && segments.size() == 7) {
                echo(exchange, segments.get(4), segments.get(5), segments.get(6));
            } else if (method.equals("POST") && path.equals(API + "/payment/init")) {
                init(exchange, mapper.readTree(exchange.getRequestBody()));
            } else if (method.equals("GET") && (path.startsWith(API + "/payment/process/") || path.startsWith(API + "/payment/status/")) && segments.size() == 9) {
                paymentOf(exchange, segments.get(4).equals("process"), segments.get(5), segments.get(6), segments.get(7), segments.get(8));
            } else if (method.equals("POST") && segments.size() == 4 && segments.get(1).equals("gw") && segments.get(3).equals("pay")) {
                pay(exchange, segments.get(2));
            } else if (method.equals("PUT") && path.equals(API + "/payment/reverse")) {
                reverse(exchange, mapper.readTree(exchange.getRequestBody()));
            } else {
                answer(exchange, 404, "text/plain", "Not found");
            }
        }
    }

    private void echo(HttpExchange exchange, String merchant, String dttm, String signature) throws IOException {
        if (refused(exchange, merchant, String.join("|", merchant, dttm), signature)) {
            return;
        }
        ObjectNode result = mapper.createObjectNode().put("dttm", now()).put("resultCode", 0).put("resultMessage", "OK");
        answerSigned(exchange, 200, result, result.get("dttm").asText(), "0", "OK");
    }

    private void init(HttpExchange exchange, JsonNode request) throws IOException {
        List<String> signed = new ArrayList<>();
        INIT_FIELDS_BEFORE_CART.forEach(field -> addField(signed, request, field));
        for (JsonNode item : request.path("cart")) {
            CART_FIELDS.forEach(field -> addField(signed, item, field));
        }
        INIT_FIELDS_AFTER_CART.forEach(field -> addField(signed, request, field));
        if (refused(exchange, request.path("merchantId").asText(), String.join("|", signed), request.path("signature").asText(null))) {
            return;
        }
        String payId = Long.toHexString(nextPayId.incrementAndGet());
        payments.put(payId, new Payment(request));
        answerPayment(exchange, payId, payments.get(payId));
    }

    /** The gateway page (process) or the payment's state (status) of a payment of the merchant. */
    private void paymentOf(HttpExchange exchange, boolean page, String merchant, String payId, String dttm, String signature) throws IOException {
        if (refused(exchange, merchant, String.join("|", merchant, payId, dttm), signature)) {
            return;
        }
        Payment payment = payments.get(payId);
        if (payment == null) {
            answerRefusal(exchange, payId, 140, "Payment not found");
        } else if (page) {
            answer(exchange, 200, "text/html; charset=UTF-8", "<html><body><h1>ČSOB payment gateway (stand-in)</h1><p>Payment " + payId + ", amount "
                    + payment.init.path("totalAmount").asText() + " (" + payment.init.path("currency").asText() + "), "
                    + (payment.status == 1 ? "unpaid" : "state " + payment.status) + ".</p></body></html>");
        } else {
            answerPayment(exchange, payId, payment);
        }
    }

    private void pay(HttpExchange exchange, String payId) throws IOException {
        Payment payment = payments.get(payId);
        if (payment == null) {
            answer(exchange, 404, "text/plain", "Payment not found");
            return;
        }
        payment.status = payment.init.path("closePayment").asBoolean() ? 7 : 4;
        String dttm = now();
        String authCode = payId.substring(payId.length() - 6);
        List<String> fields = List.of(payId, dttm, "0", "OK", String.valueOf(payment.status), authCode);
        List<String> names = List.of("payId", "dttm", "resultCode", "resultMessage", "paymentStatus", "authCode");
        StringBuilder form = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><form method=\"")
                .append(payment.init.path("returnMethod").asText("POST")).append("\" action=\"").append(escape(payment.init.path("returnUrl").asText())).append("\">");
        for (int i = 0; i < names.size(); i++) {
            form.append("<input type=\"hidden\" name=\"").append(names.get(i)).append("\" value=\"").append(escape(fields.get(i))).append("\">");
        }
        form.append("<input type=\"hidden\" name=\"signature\" value=\"").append(sign(String.join("|", fields))).append("\"></form></body></html>");
        answer(exchange, 200, "text/html; charset=UTF-8", form.toString());
    }

    private void reverse(HttpExchange exchange, JsonNode request) throws IOException {
        String payId = request.path("payId").asText();
        if (refused(exchange, request.path("merchantId").asText(), String.join("|", request.path("merchantId").asText(), payId, request.path("dttm").asText()),
                request.path("signature").asText(null))) {
            return;
        }
        Payment payment = payments.get(payId);
        if (payment == null || (payment.status != 4 && payment.status != 7)) {
            answerRefusal(exchange, payId, 150, "Operation not allowed");
            return;
        }
        payment.status = 5;
        answerPayment(exchange, payId, payment);
    }

    /** A payment's operation refused with the result code and message, signed. */
    private void answerRefusal(HttpExchange exchange, String payId, int resultCode, String resultMessage) throws IOException {
        ObjectNode result = mapper.createObjectNode().put("payId", payId).put("dttm", now()).put("resultCode", resultCode).put("resultMessage", resultMessage);
        answerSigned(exchange, 200, result, payId, result.get("dttm").asText(), String.valueOf(resultCode), resultMessage);
    }

    private void answerPayment(HttpExchange exchange, String payId, Payment payment) throws IOException {
        ObjectNode result = mapper.createObjectNode().put("payId", payId).put("dttm", now()).put("resultCode", 0).put("resultMessage", "OK")
                .put("paymentStatus", payment.status);
        answerSigned(exchange, 200, result, payId, result.get("dttm").asText(), "0", "OK", String.valueOf(payment.status));
    }

    /** Whether the request is refused (and answered so): an unknown merchant or a signature the merchant's key did not make. */
    private boolean refused(HttpExchange exchange, String merchant, String signed, String signature) throws IOException {
        if (!merchantId.equals(merchant)) {
            ObjectNode result = mapper.createObjectNode().put("dttm", now()).put("resultCode", 120).put("resultMessage", "Merchant blocked");
            answerSigned(exchange, 400, result, result.get("dttm").asText(), "120", "Merchant blocked");
            return true;
        }
        if (!verify(signed, signature)) {
            ObjectNode result = mapper.createObjectNode().put("dttm", now()).put("resultCode", 110).put("resultMessage", "Invalid 'signature' parameter");
            answerSigned(exchange, 400, result, result.get("dttm").asText(), "110", "Invalid 'signature' parameter");
            return true;
        }
        return false;
    }

    private static void addField(List<String> signed, JsonNode node, String field) {
        JsonNode value = node.get(field);
        if (value != null && !value.isNull()) {
            signed.add(value.asText());
        }
    }

    private void answerSigned(HttpExchange exchange, int status, ObjectNode result, String... signedFields) throws IOException {
        result.put("signature", sign(String.join("|", signedFields)));
        answer(exchange, status, "application/json", mapper.writeValueAsString(result));
    }

    private static String now() {
        return ZonedDateTime.now(ZoneId.of("Europe/Prague")).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    private boolean verify(String message, String base64Signature) {
        if (base64Signature == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(merchantKey);
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(base64Signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private String sign(String message) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(gatewayKey);
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
