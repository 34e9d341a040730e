/*
 * Setters for patron-status style responses, so one handler can fill any response type that
 * implements them. The patron-validity and password-validity setters take a boxed Boolean and so
 * accept null. Each privilege-denied, too-many, excessive and recall flag is a primitive boolean
 * and can only be true or false.
 */
package cz.sollania.portaro.sip2.server.adapter;

import com.ceridwen.circulation.sip2.types.enumerations.Language;

import lombok.NonNull;

public interface PatronStatusSip2ServerResponseCompatible {
  /**
   * Has the same signature as Sip2ServerResponse.setScreenMessage, so a class implementing both
   * interfaces satisfies the two with one method.
   */
  void setScreenMessage(@NonNull String screenMessage);

  void setValidPatronPassword(Boolean validPatronPassword);

  void setValidPatron(Boolean validPatron);

  void setPrintLine(String printLine);

  void setPersonalName(String personalName);

  void setPatronIdentifier(String patronIdentifier);

  void setLanguage(Language language);

  void setInstitutionId(String institutionId);

  void setChargePrivilegesDenied(boolean chargePrivilegesDenied);

  void setRenewalPrivilegesDenied(boolean renewalPrivilegesDenied);

  void setRecallPrivilegesDenied(boolean recallPrivilegesDenied);

  void setHoldPrivilegesDenied(boolean holdPrivilegesDenied);

  void setCardReportedLost(boolean cardReportedLost);

  void setTooManyItemsCharged(boolean tooManyItemsCharged);

  void setTooManyItemsOverdue(boolean tooManyItemsOverdue);

  void setTooManyRenewals(boolean tooManyRenewals);

  void setTooManyClaimsOfItemsReturned(boolean tooManyClaimsOfItemsReturned);

  void setTooManyItemsLost(boolean tooManyItemsLost);

  void setExcessiveOutstandingFines(boolean excessiveOutstandingFines);

  void setExcessiveOutstandingFees(boolean excessiveOutstandingFees);

  void setRecallOverdue(boolean recallOverdue);

  void setTooManyItemsBilled(boolean tooManyItemsBilled);
}
