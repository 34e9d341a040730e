/*
 * Wraps the GoPay SDK for two calls, creating a payment and reading a payment's status, each
 * scoped to a department. Every call builds a fresh connector from that department's API URL,
 * client id and client secret, and requests an app token before the actual request, so no token or
 * connection is kept between calls. Any GPClientException, from the token request or the call
 * itself, is rethrown as a RuntimeException whose message lists the SDK's error elements.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.gopay.api.v3.GPClientException;
import cz.gopay.api.v3.IGPConnector;
import cz.gopay.api.v3.impl.apacheclient.HttpClientGPConnector;
import cz.gopay.api.v3.model.ErrorElement;
import cz.gopay.api.v3.model.payment.BasePayment;
import cz.gopay.api.v3.model.payment.Payment;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class GopayTemplate {

  @NonNull
  private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> clientIdProvider;
  @NonNull
  private final ContextualProvider<Department, @NonNull String> clientSecretProvider;

  /**
   * Package-private, so only classes in this package can start payments through it.
   */
  Payment createPayment(BasePayment goPaymentRequest, Department payRequestDepartment) {
    var connector = createConnector(payRequestDepartment);
    Payment payment;
    try {
      payment = connector.createPayment(goPaymentRequest);
    } catch (GPClientException e) {
      throw new RuntimeException(String.format("Cannot create payment, errors: %s", getErrors(e)), e);
    }

    log.info("Payment successfully created with gateway on {}, {}", payment.getGwUrl(), payment);

    // Assert.state throws IllegalStateException, so a response in any state other than CREATED
    // reaches the caller as an exception instead of a Payment.
    Assert.state(payment.getState() == Payment.SessionState.CREATED, String.format("Payment state must be CREATED, but is %s", payment.getState())); //should be created

    return payment;
  }

  /**
   * Returns the whole SDK Payment, not just its state; the updater reads getState from it.
   */
  Payment getPaymentState(long gopayPaymentId, Department payRequestDepartment) {

    var connector = createConnector(payRequestDepartment);
    Payment payment;
    try {
      payment = connector.paymentStatus(gopayPaymentId);
    } catch (GPClientException e) {
      throw new RuntimeException(String.format("Cannot get payment status, errors: %s", getErrors(e)), e);
    }

    log.info("Successfully fetched status {} of payment {}, {}", payment.getState(), payment.getId(), payment);

    return payment;
  }

  private IGPConnector createConnector(Department payRequestDepartment) {
    var apiUrl = apiUrlProvider.getOn(payRequestDepartment);
    var clientId = clientIdProvider.getOn(payRequestDepartment);
    var clientSecret = clientSecretProvider.getOn(payRequestDepartment);

    var connector = HttpClientGPConnector.build(apiUrl);

    try {
      // getAppToken returns the connector to use for the request, authorized with the obtained
      // token.
      return connector.getAppToken(clientId, clientSecret);
    } catch (GPClientException e) {
      throw new RuntimeException(String.format("Cannot get app token, errors: %s", getErrors(e)), e);
    }
  }

  /**
   * Each error element becomes "Error <code> <message> <field>", and a missing message or field
   * prints as "null". The list is returned as Object only to be embedded via %s, which renders it
   * as a bracketed, comma-separated list.
   */
  private Object getErrors(GPClientException e) {
    List<String> stringErrors = new ArrayList<>();
    for (ErrorElement err : e.getError().getErrorMessages()) {
      int code = err.getErrorCode();
      String message = err.getMessage();
      String field = err.getField();
      stringErrors.add(String.format("Error %d %s %s", code, message, field));
    }
    return stringErrors;
  }

}
