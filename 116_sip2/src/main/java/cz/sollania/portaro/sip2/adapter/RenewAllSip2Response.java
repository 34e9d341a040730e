/*
 * Wraps a library RenewAllResponse that handler code fills with the outcome of a renew-all
 * request: the ok flag, renewed and unrenewed counts, institution, print line and screen message.
 * Each setter forwards its value straight to the message, and the generated constructor rejects a
 * null message through Lombok's @NonNull.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.RenewAllResponse;

import cz.sollania.portaro.sip2.Sip2Response;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RenewAllSip2Response implements Sip2Response<RenewAllResponse> {

    @NonNull
    @Getter
    private final RenewAllResponse message;

    @Override
    public void setScreenMessage(@NonNull String screenMessage) {
        message.setScreenMessage(screenMessage);
    }

    @SuppressWarnings("unused")
    public void setOk(Boolean ok) {
        message.setOk(ok);
    }

    public void setRenewedCount(Integer renewedCount) {
        message.setRenewedCount(renewedCount);
    }

    public void setUnrenewedCount(Integer unrenewedCount) {
        message.setUnrenewedCount(unrenewedCount);
    }

    public void setInstitutionId(String institutionId) {
        message.setInstitutionId(institutionId);
    }

    @SuppressWarnings("unused")
    public void setPrintLine(String printLine) {
        message.setPrintLine(printLine);
    }

}
