package com.ceridwen.circulation.sip2.messages;

// Stand-in for the SIP2 library "com.ceridwen.circulation.sip2" (a fork of Ceridwen's SIP library, not on
// Maven Central): only the members the program calls, written from its callers and the SIP2 protocol.

import com.ceridwen.circulation.sip2.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.sip2.types.flagfields.SupportedMessages;
import java.util.Date;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ACSStatus extends Message {

    private static final String[] LAYOUT = {"onlineStatus:1", "checkInOk:1", "checkOutOk:1", "acsRenewalPolicy:1", "statusUpdateOk:1", "offlineOk:1", "timeoutPeriod:3", "retriesAllowed:3", "dateTimeSync:18", "protocolVersion:4", "institutionId:AO!", "libraryName:AM", "supportedMessages:BX", "terminalLocation:AN", "screenMessage:AF", "printLine:AG"};

    private Boolean onlineStatus;
    private Boolean checkInOk;
    private Boolean checkOutOk;
    private Boolean acsRenewalPolicy;
    private Boolean statusUpdateOk;
    private Boolean offlineOk;
    private Integer timeoutPeriod;
    private Integer retriesAllowed;
    private Date dateTimeSync;
    private ProtocolVersion protocolVersion;
    private String institutionId;
    private String libraryName;
    private SupportedMessages supportedMessages = new SupportedMessages();
    private String terminalLocation;
    private String screenMessage;
    private String printLine;

    @Override
    public String getCommand() {
        return "98";
    }

    @Override
    protected String[] layout() {
        return LAYOUT;
    }
}
