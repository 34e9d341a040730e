/*
 * Department-aware contract for the payment gateway: each call takes the Department whose API URL
 * and merchant id apply, plus a request object, and returns the gateway's response.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoCustomerResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwEchoResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentCloseRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentInitRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRefundRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentRequest;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

public interface CsobGwDepartmentedClient {

    /**
     * postMethod picks the POST echo with a body or the GET echo with values in the path;
     * CsobGwDynamicDepartmentedClient unboxes it, so a null value fails with a
     * NullPointerException.
     */
    CsobGwEchoResponse echo(Department department, CsobGwEchoRequest request, Boolean postMethod);
    CsobGwEchoCustomerResponse echoCustomer(Department department, CsobGwEchoCustomerRequest request);

    CsobGwPaymentResponse paymentInit(Department department, CsobGwPaymentInitRequest request);
    /**
     * Process and status take the generic payment request, whose merchant id, pay id, timestamp
     * and signature the implementation copies into the GET path.
     */
    CsobGwPaymentResponse paymentProcess(Department department, CsobGwPaymentRequest processRequest);
    CsobGwPaymentResponse paymentStatus(Department department, CsobGwPaymentRequest statusRequest);
    CsobGwPaymentResponse paymentClose(Department department, CsobGwPaymentCloseRequest request);
    CsobGwPaymentResponse paymentReverse(Department department, CsobGwPaymentRequest request);
    CsobGwPaymentResponse paymentRefund(Department department, CsobGwPaymentRefundRequest request);

}
