package com.ceridwen.circulation.sip2.types.flagfields;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PatronStatus extends AbstractFlagField {

    private static final String[] NAMES = {"chargePrivilegesDenied", "renewalPrivilegesDenied", "recallPrivilegesDenied", "holdPrivilegesDenied", "cardReportedLost", "tooManyItemsCharged", "tooManyItemsOverdue", "tooManyRenewals", "tooManyClaimsOfItemsReturned", "tooManyItemsLost", "excessiveOutstandingFines", "excessiveOutstandingFees", "recallOverdue", "tooManyItemsBilled"};

    private boolean chargePrivilegesDenied;
    private boolean renewalPrivilegesDenied;
    private boolean recallPrivilegesDenied;
    private boolean holdPrivilegesDenied;
    private boolean cardReportedLost;
    private boolean tooManyItemsCharged;
    private boolean tooManyItemsOverdue;
    private boolean tooManyRenewals;
    private boolean tooManyClaimsOfItemsReturned;
    private boolean tooManyItemsLost;
    private boolean excessiveOutstandingFines;
    private boolean excessiveOutstandingFees;
    private boolean recallOverdue;
    private boolean tooManyItemsBilled;

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected char setChar() {
        return 'Y';
    }

    @Override
    protected char unsetChar() {
        return ' ';
    }

}
