/*
 * Loads gateway payments by numeric id or by the gateway's payId.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

public interface CsobGwPaymentLoader extends ByIdLoadable<CsobGwPayment, Integer> {

    CsobGwPayment getByCsobGwPayId(String payId);
}
