/*
 * Wraps a generic Payment through PaymentProxy and adds the gateway's own data: the order number,
 * the pay id the gateway assigns, result codes and messages from init and from process or status,
 * the payment status, the auth code and the customer code. justCreated starts a new payment and
 * the long constructor restores a stored one. The with-methods then record each gateway answer in
 * turn.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasic;
import cz.sollania.portaro.payment.PaymentProxy;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;

@Getter
public class CsobGwPayment extends PaymentProxy {

    public static final int PROPERTY_RESULT_MESSAGE_MAX_LENGTH = 500;

    /**
     * Generated anew for every instance, including ones rebuilt by the restoring constructor, so
     * the same stored payment gets a different value each time it is loaded.
     */
    private final UUID internalId = UUID.randomUUID();
    private final String csobGwOrderNumber;
    private String payId;
    private Integer initResultCode;
    private String initResultMessage;
    private Integer processResultCode;
    private String processResultMessage;
    private Integer paymentStatus;
    private String authCode;
    private String customerCode;

    public CsobGwPayment(Payment target, String csobGwOrderNumber) {
        super(target);
        this.csobGwOrderNumber = csobGwOrderNumber;
    }

    /**
     * Restores a persisted payment with all gateway fields at once.
     */
    public CsobGwPayment(Payment target, String csobGwOrderNumber, String payId,
                         Integer initResultCode, String initResultMessage,
                         Integer processResultCode, String processResultMessage,
                         Integer paymentStatus, String authCode, String customerCode) {
        super(target);
        this.csobGwOrderNumber = csobGwOrderNumber;
        this.payId = payId;
        this.initResultCode = initResultCode;
        this.initResultMessage = initResultMessage;
        this.processResultCode = processResultCode;
        this.processResultMessage = processResultMessage;
        this.paymentStatus = paymentStatus;
        this.authCode = authCode;
        this.customerCode = customerCode;
    }

    /**
     * Wraps a new PaymentBasic stamped with the current time; the gateway fields stay null until a
     * with-method fills them.
     */
    public static CsobGwPayment justCreated(PayCommand payCommand, String csobGwOrderNumber) {
        return new CsobGwPayment(new PaymentBasic(payCommand, Instant.now()), csobGwOrderNumber);
    }

    /**
     * Mutates this object and returns it, so callers can chain calls or ignore the result; the
     * init answer also sets paymentStatus.
     */
    public CsobGwPayment withInitResult(String payId,
                                        Integer initResultCode,
                                        String initResultMessage,
                                        Integer paymentStatus) {
        this.payId = payId;
        this.initResultCode = initResultCode;
        this.initResultMessage = initResultMessage;
        this.paymentStatus = paymentStatus;
        return this;
    }

    /**
     * Overwrites the paymentStatus set by withInitResult, and stores the process code and message
     * from the gateway's process answer.
     */
    public CsobGwPayment withProcessResult(Integer processResultCode,
                                           String processResultMessage,
                                           Integer paymentStatus,
                                           String authCode,
                                           String customerCode) {
        this.processResultCode = processResultCode;
        this.processResultMessage = processResultMessage;
        this.paymentStatus = paymentStatus;
        this.authCode = authCode;
        this.customerCode = customerCode;
        return this;
    }

    /**
     * Same as withProcessResult, except that authCode and customerCode keep their previous values.
     */
    public CsobGwPayment withStatusResult(Integer processResultCode,
                                          String processResultMessage,
                                          Integer paymentStatus) {
        this.processResultCode = processResultCode;
        this.processResultMessage = processResultMessage;
        this.paymentStatus = paymentStatus;
        return this;
    }
}
