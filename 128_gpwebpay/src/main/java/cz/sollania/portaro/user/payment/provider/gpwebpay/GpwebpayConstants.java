/*
 * Two fixed orderings of gateway field names, one for request fields and one for result fields.
 * List.of makes both immutable and null-free, so the order cannot be changed at runtime.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import java.util.List;

/**
 * Order of the fields in the signed strings (DIGEST) of the gateway's HTTP API.
 */
public class GpwebpayConstants {

    /**
     * Moving, adding or dropping a name here changes the string that is signed, and so the
     * signature computed over it.
     */
    public static final List<String> ORDERED_REQUEST_DIGEST_PARAMS = List.of(
            "MERCHANTNUMBER", "OPERATION", "ORDERNUMBER", "AMOUNT", "CURRENCY", "DEPOSITFLAG", "MERORDERNUM",
            "URL", "DESCRIPTION", "MD", "USERPARAM1", "VRCODE", "FASTPAYID", "PAYMETHOD", "DISABLEPAYMETHOD",
            "PAYMETHODS", "EMAIL", "REFERENCENUMBER", "ADDINFO", "LANG");

    /**
     * Result fields form a separate set from request fields, with PRCODE, SRCODE and TOKEN among
     * them, so each direction needs its own list.
     */
    public static final List<String> ORDERED_RESULT_DIGEST_PARAMS = List.of(
            "OPERATION", "ORDERNUMBER", "MERORDERNUM", "MD", "PRCODE", "SRCODE", "RESULTTEXT", "USERPARAM1",
            "ADDINFO", "TOKEN", "EXPIRY", "ACSRES", "ACCODE", "PANPATTERN", "DAYTOCAPTURE", "TOKENREGSTATUS",
            "ACRC", "RRN", "PAR", "TRACEID");
}
