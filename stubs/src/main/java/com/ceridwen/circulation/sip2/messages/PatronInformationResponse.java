package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.Language;
import com.ceridwen.circulation.sip2.types.flagfields.PatronStatus;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PatronInformationResponse extends Message {

    /**
     * Decoding this message fails in this stub: "64" is not among Message's request commands, and
     * readValue cannot read the PatronStatus flag field, unlike the library, which parses
     * responses.
     */
    private static final String[] LAYOUT = {"patronStatus:14", "language:3", "transactionDate:18", "holdItemsCount:4", "overdueItemsCount:4", "chargedItemsCount:4", "fineItemsCount:4", "recallItemsCount:4", "unavailableHoldsCount:4", "institutionId:AO!", "patronIdentifier:AA!", "personalName:AE!", "holdItemsLimit:BZ:4", "overdueItemsLimit:CA:4", "chargedItemsLimit:CB:4", "validPatron:BL", "validPatronPassword:CQ", "currencyType:BH", "feeAmount:BV", "feeLimit:CC", "holdItems:AS", "overdueItems:AT", "chargedItems:AU", "fineItems:AV", "recallItems:BU", "unavailableHoldItems:CD", "homeAddress:BD", "emailAddress:BE", "homePhoneNumber:BF", "screenMessage:AF", "printLine:AG"};

    private PatronStatus patronStatus = new PatronStatus();
    private Language language;
    private Date transactionDate;
    private Integer holdItemsCount;
    private Integer overdueItemsCount;
    private Integer chargedItemsCount;
    private Integer fineItemsCount;
    private Integer recallItemsCount;
    private Integer unavailableHoldsCount;
    private String institutionId;
    private String patronIdentifier;
    private String personalName;
    private Integer holdItemsLimit;
    private Integer overdueItemsLimit;
    private Integer chargedItemsLimit;
    private Boolean validPatron;
    private Boolean validPatronPassword;
    private String currencyType;
    private String feeAmount;
    private String feeLimit;
    private String[] holdItems;
    private String[] overdueItems;
    private String[] chargedItems;
    private String[] fineItems;
    private String[] recallItems;
    private String[] unavailableHoldItems;
    private String homeAddress;
    private String emailAddress;
    private String homePhoneNumber;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "64";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
