/*
 * Answers an NCIP LookupUser request for one reader, working within the department the request
 * carries. It first resolves the user, either by authentication inputs or by user id, and requires
 * a reader role in that department. It then builds an authentication context for that user, which
 * every loan query and loan conversion uses. The response is filled only with the sections the
 * request asks for: active loans, waiting loans, the fiscal account, a page of returned-loan
 * history requested through an extension element, and the optional user elements listed in
 * UserElementType. The fiscal account and the block-or-trap check share one transaction group, so
 * the user's transactions are loaded at most once per request.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.handler.UnwrappedHandler;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipLoanConverter;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.impl.convert.TransactionToNcipAmountConverter;
import cz.sollania.portaro.ncip.schema.AuthenticationInput;
import cz.sollania.portaro.ncip.schema.BlockOrTrap;
import cz.sollania.portaro.ncip.schema.ElectronicAddress;
import cz.sollania.portaro.ncip.schema.Ext;
import cz.sollania.portaro.ncip.schema.HistoryDesired;
import cz.sollania.portaro.ncip.schema.LoanedItemsHistory;
import cz.sollania.portaro.ncip.schema.LookupUser;
import cz.sollania.portaro.ncip.schema.LookupUserResponse;
import cz.sollania.portaro.ncip.schema.NameInformation;
import cz.sollania.portaro.ncip.schema.PersonalNameInformation;
import cz.sollania.portaro.ncip.schema.PhysicalAddress;
import cz.sollania.portaro.ncip.schema.RequestedItem;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.StructuredPersonalUserName;
import cz.sollania.portaro.ncip.schema.UnstructuredAddress;
import cz.sollania.portaro.ncip.schema.UserAddressInformation;
import cz.sollania.portaro.ncip.schema.UserFiscalAccount;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.ncip.schema.UserOptionalFields;
import cz.sollania.portaro.ncip.schema.UserPrivilege;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class LookupUserHandler implements UnwrappedHandler<LookupUser, LookupUserResponse> {

    @NonNull private final Authenticator authenticator;
    @NonNull private final LoansProviderService loansProviderService;
    @NonNull private final TransactionLoader transactionLoader;
    /**
     * Turns the resolved user, in the request's department, into the NCIP user id that every
     * response carries at its top level.
     */
    @NonNull private final ContextualFunction<BasicUser, Department, UserId> userToNcipUserIdConverter;
    @NonNull private final NcipAgencyIdProvider ncipAgencyIdProvider;
    @NonNull private final Converter<String, UnstructuredAddress> stringToNcipUnstructuredAddressConverter;
    @NonNull private final NcipUserIdToUserConverter ncipUserIdToUserConverter;
    /**
     * Waiting loans are converted from the loan alone, unlike active and history loans, which also
     * get the department and the authentication context.
     */
    @NonNull private final Converter<Loan, RequestedItem> loanToNcipRequestedItemConverter;
    @NonNull private final LoanToNcipLoanConverter loanToNcipLoanConverter;
    @NonNull private final TransactionToNcipAmountConverter amountToNcipAmountConverter;
    @NonNull private final Translator<Department> translator;

    @Override
    public LookupUserResponse handleRequestObject(NcipRequest<LookupUser> request) {
        LookupUser requestMessage = request.getMessage();

        // The department is the context for the role lookup, the loan queries, the id conversion
        // and address localization below.
        Department ctx = request.getDepartment();
        User user = getUserFromRequest(request);
        // The context is built with absolute authenticity for the resolved user, so the loan
        // queries below run as that user without checking any further credentials.
        UserAuthentication currentAuth = CurrentAuth.createWithAbsoluteAuthenticity(user);
        // A user with no reader role in this department makes the whole request fail before any
        // response is built, so every branch below can rely on readerRole being set.
        ReaderRole readerRole = user.roleStreamOn(ReaderRole.class, ctx)
                .findFirst()
                .orElseThrow(() -> {
                    return new ItemNotFoundException(ReaderRole.class, user.getId(),
                            Texts.ofNative("Given user %s has not reader role".formatted(user)));
                });

        LookupUserResponse response = new LookupUserResponse();
        response.setExt(new Ext());
        // Stays null until the fiscal-account section or the "Block Or Trap" element needs the
        // transactions; whichever runs first loads them and the other reuses the group.
        AmountGroup<Transaction> transactionGroup = null;
        UserId userId = userToNcipUserIdConverter.getOn(user, ctx);
        response.setUserId(userId);

        // Only the presence of the desired element matters, not its content; when it is present,
        // all active loans are fetched with an unbounded range.
        if (requestMessage.getLoanedItemsDesired() != null) {
            List<Loan> loans = loansProviderService.getActiveLoans(user, Range.forAll(), ctx, currentAuth);
            loans.stream()
                    .map(loan -> loanToNcipLoanConverter.convert(loan, ctx, currentAuth))
                    .forEach(loanedItem -> response.getLoanedItem().add(loanedItem));
        }

        if (requestMessage.getRequestedItemsDesired() != null) {
            List<Loan> waitingLoans = loansProviderService.getWaitingLoans(user, Range.forAll(), ctx, currentAuth);
            waitingLoans.stream()
                    .map(loanToNcipRequestedItemConverter::convert)
                    .forEach(requestedItem -> response.getRequestedItem().add(requestedItem));
        }
        // The fiscal account is built from every transaction of the user, and the request's locale
        // is used for the converted amounts.
        if (requestMessage.getUserFiscalAccountDesired() != null) {
            transactionGroup = new AmountGroup<>(transactionLoader.getAll(user));
            UserFiscalAccount userFiscalAccount = amountToNcipAmountConverter.convert(transactionGroup, ctx, request.getLocale());
            response.getUserFiscalAccount().add(userFiscalAccount);
        }
        // Loan history has no standard NCIP element, so it is requested through a HistoryDesired
        // object in the request's extension, and the resulting page is returned inside the
        // response's extension.
        Optional<Integer> desiredLoanHistoryPage = NcipUtil.findExtObject(request.getMessage().getExt(), HistoryDesired.class)
                .map(HistoryDesired::getPage);
        if (desiredLoanHistoryPage.isPresent()) {
            Integer desiredLoanHistoryPageNumber = desiredLoanHistoryPage.get();
            response.getExt().getAny().add(getLoanedItemsHistory(ctx, user, currentAuth, desiredLoanHistoryPageNumber));
        }

        // The optional-fields container is always set, even when the request lists no user
        // elements, so every case below can add to it directly.
        response.setUserOptionalFields(new UserOptionalFields());
        // Element names are matched literally; a name that matches no case is skipped without
        // error, and a name listed twice adds its entries twice.
        for (SchemeValuePair requestedElement : requestMessage.getUserElementType()) {
            switch (requestedElement.getValue()) {
                case "User Id":
                    // Barcode and card number are each optional and are added independently, so
                    // this element yields zero, one or two user ids.
                    if (readerRole.getBarCode() != null) {
                        UserId ncipBC = new UserId();
                        ncipBC.setUserIdentifierType(new SchemeValuePair());
                        ncipBC.getUserIdentifierType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/visibleuseridentifiertype/visibleuseridentifiertype.scm");
                        ncipBC.getUserIdentifierType().setValue("Barcode");
                        ncipBC.setUserIdentifierValue(String.valueOf(readerRole.getBarCode()));
                        response.getUserOptionalFields().getUserId().add(ncipBC);
                    }
                    if (readerRole.getCardNumber() != null) {
                        UserId ncipCN = new UserId();
                        ncipCN.setUserIdentifierType(new SchemeValuePair());
                        ncipCN.getUserIdentifierType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/visibleuseridentifiertype/visibleuseridentifiertype.scm");
                        ncipCN.getUserIdentifierType().setValue("Card Number");
                        ncipCN.setUserIdentifierValue(String.valueOf(readerRole.getCardNumber()));
                        response.getUserOptionalFields().getUserId().add(ncipCN);
                    }
                    break;
                // The date of birth is set only when the person has one; otherwise the field stays
                // empty.
                case "Date Of Birth": {
                    Person p = Person.requireUserIsPerson(user);
                    if (p.getBirthDate() != null) {
                        response.getUserOptionalFields().setDateOfBirth(XmlUtil.toXmlGregorianCalendar(p.getBirthDate()));
                    }
                    break;
                }
                case "Block Or Trap":
                    // Each condition adds its own entry, so a reader can get several block-or-trap
                    // entries at once, for example a blocked reader whose registration has expired
                    // gets two.
                    if (readerRole.getBlocked()) {
                        response.getUserOptionalFields().getBlockOrTrap().add(createBlockOrTrap("Zablokované operace"));
                    }
                    if (readerRole.isRegistrationExpired()) {
                        response.getUserOptionalFields().getBlockOrTrap().add(createBlockOrTrap("Skončená registrace"));
                    }
                    if (readerRole.getDeleted()) {
                        response.getUserOptionalFields().getBlockOrTrap().add(createBlockOrTrap("Smazaný čtenář"));
                    }
                    if (transactionGroup == null) {
                        transactionGroup = new AmountGroup<>(transactionLoader.getAll(user));
                    }
                    // A negative balance means debt, and the sum is negated so the label shows a
                    // positive amount; for example, transactions summing to -150 give a label
                    // containing 150.
                    if (transactionGroup.isNegative()) {
                        response.getUserOptionalFields().getBlockOrTrap().add(createBlockOrTrap(String.format("Dluh %s Kč", transactionGroup.getSum().negate())));
                    }
                    break;
                case "Name Information": {
                    Person p = Person.requireUserIsPerson(user);
                    NameInformation ni = new NameInformation();
                    ni.setPersonalNameInformation(new PersonalNameInformation());
                    StructuredPersonalUserName username = new StructuredPersonalUserName();
                    username.setGivenName(p.getFirstName());
                    username.setSurname(p.getLastName());
                    // Degrees before and after the name are optional and go into the prefix and
                    // suffix only when present.
                    if (p.getDegree() != null) {
                        username.setPrefix(p.getDegree());
                    }
                    if (p.getSuffixDegree() != null) {
                        username.setSuffix(p.getSuffixDegree());
                    }
                    ni.getPersonalNameInformation().getContent().add(username);
                    response.getUserOptionalFields().setNameInformation(ni);
                    break;
                }
                case "User Address Information":
                    // Every postal address becomes a "Ship To" street address whose text is
                    // localized for the department and request locale, and the state is left out
                    // of that text.
                    user.getAddresses().forEach(userAddress -> {
                                UserAddressInformation addr = new UserAddressInformation();
                                addr.setUserAddressRoleType(new SchemeValuePair());
                                addr.getUserAddressRoleType().setScheme("http://www.niso.org/ncip/v2_0/imp1/schemes/useraddressroletype/useraddressroletype.scm");
                                addr.getUserAddressRoleType().setValue("Ship To");
                                addr.setPhysicalAddress(new PhysicalAddress());
                                addr.getPhysicalAddress().setPhysicalAddressType(new SchemeValuePair());
                                addr.getPhysicalAddress().getPhysicalAddressType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/physicaladdresstype/physicaladdresstype.scm");
                                addr.getPhysicalAddress().getPhysicalAddressType().setValue("Street Address");
                                addr.getPhysicalAddress().setUnstructuredAddress(stringToNcipUnstructuredAddressConverter.convert(userAddress.address()
                                        .getTextWithoutState()
                                        .localize(translator, ctx, request.getLocale())));
                                response.getUserOptionalFields().getUserAddressInformation().add(addr);
                            }
                    );
                    // Only e-mails and phones are electronic addresses; the other contact kinds (identity card,
                    // payment account, birth number) are no address.
                    user.getContacts().stream().filter(contact -> contact.getType() == ContactType.EMAIL || contact.getType().isPhone()).forEach(contact -> {
                        // Only the e-mail contact equal to the user's main e-mail is marked
                        // "Notice"; every other e-mail and every phone is "Multi-Purpose".
                        String addressRoleType = contact.getType() == ContactType.EMAIL && user.getEmail().equals(contact.getValue()) ? "Notice" : "Multi-Purpose";
                        // Values are URI scheme names; the default branch throws for any phone
                        // kind that passes the filter but is neither PHONE nor SMS_PHONE.
                        String addressType = switch (contact.getType()) {
                            case EMAIL -> "mailto";
                            case PHONE -> "tel";
                            case SMS_PHONE -> "sms";
                            default -> throw new IllegalStateException("Not an electronic address: " + contact.getType());
                        };
                        UserAddressInformation addr = new UserAddressInformation();
                        addr.setUserAddressRoleType(new SchemeValuePair());
                        addr.getUserAddressRoleType().setScheme("http://www.niso.org/ncip/v2_0/imp1/schemes/useraddressroletype/useraddressroletype.scm");
                        addr.getUserAddressRoleType().setValue(addressRoleType);
                        addr.setElectronicAddress(new ElectronicAddress());
                        addr.getElectronicAddress().setElectronicAddressType(new SchemeValuePair());
                        addr.getElectronicAddress().getElectronicAddressType().setScheme("http://www.iana.org/assignments/uri-schemes");
                        addr.getElectronicAddress().getElectronicAddressType().setValue(addressType);
                        addr.getElectronicAddress().setElectronicAddressData(contact.getValue());
                        response.getUserOptionalFields().getUserAddressInformation().add(addr);
                    });
                    break;
                case "User Privilege": {
                    UserPrivilege up = new UserPrivilege();
                    up.setAgencyId(ncipAgencyIdProvider.get());
                    up.setAgencyUserPrivilegeType(new SchemeValuePair());
                    up.getAgencyUserPrivilegeType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/agencyuserprivilegetype/agencyuserprivilegetype.scm");
                    up.getAgencyUserPrivilegeType().setValue("loaning");
                    // Validity starts at the registration date and ends at the expiration date;
                    // either bound is left unset when the reader role lacks that date.
                    if (readerRole.getRegistrationDate() != null) {
                        up.setValidFromDate(XmlUtil.toXmlGregorianCalendar(readerRole.getRegistrationDate()));
                    }
                    readerRole.getRegistrationExpirationDate()
                            .map(XmlUtil::toXmlGregorianCalendar)
                            .ifPresent(up::setValidToDate);
                    up.setUserPrivilegeDescription("Loaning, Renewing and other reader actions");
                    response.getUserOptionalFields().getUserPrivilege().add(up);
                    break;
                }
                // These element names are accepted but contribute nothing to the response.
                case "Authentication Input", "User Language", "Previous User Id":
                    break;
            }
        }

        return response;
    }

    // Authenticates by the given inputs if present, otherwise resolves the user by the request's user id
    private User getUserFromRequest(NcipRequest<LookupUser> request) {
        Department currentDepartment = request.getDepartment();
        List<AuthenticationInput> authenticationInputs = request.getMessage().getAuthenticationInput();
        // Without authentication inputs, the user is resolved from the request's user id alone;
        // with inputs, the authenticator decides which user is returned.
        if (authenticationInputs.isEmpty()) {
            return ncipUserIdToUserConverter.convert(currentDepartment, request.getMessage().getUserId());
        }
        return authenticator.getAuthenticatedUser(currentDepartment, authenticationInputs);
    }


    private LoanedItemsHistory getLoanedItemsHistory(Department currentDepartment, User user, UserAuthentication currentAuth, Integer desiredLoanHistoryPageNumber) {
        // History pages hold a fixed 10 loans, and only returned loans count as history.
        int pageSize = 10;
        List<LoanState> loanStates = Collections.singletonList(LoanState.RETURNED);
        LoanedItemsHistory loanedItemsHistory = new LoanedItemsHistory();
        loanedItemsHistory.setPage(desiredLoanHistoryPageNumber);
        int loansSize = loansProviderService.getLoansSize(user, loanStates, currentDepartment, currentAuth);
        // Ceiling division: 25 returned loans give (24)/10+1 = 3 pages, and 0 loans give (-1)/10+1
        // = 1, because Java integer division truncates toward zero, so lastPage is never below 1.
        int lastPage = (loansSize - 1) / pageSize + 1;
        loanedItemsHistory.setLastPage(lastPage);
        // With no returned loans the page query is skipped, and the history comes back with its
        // page numbers but no items.
        if (loansSize > 0) {
            // Loans are sorted by end date with the newest first, and the requested page number is
            // passed unchanged to the range.
            List<Loan> loans = loansProviderService.getLoans(user, loanStates, Sorting.ofIdAsNativeText("-endDate"), Range.of(desiredLoanHistoryPageNumber, pageSize), currentDepartment, currentAuth);
            loans.stream()
                    .map(loan -> loanToNcipLoanConverter.convert(loan, currentDepartment, currentAuth))
                    .forEach(loanedItem -> loanedItemsHistory.getLoanedItem().add(loanedItem));
        }
        return loanedItemsHistory;
    }


    /**
     * Each entry gets its own agency id object, and the label becomes the block-or-trap type
     * value.
     */
    private BlockOrTrap createBlockOrTrap(String value) {
        BlockOrTrap bot = new BlockOrTrap();
        bot.setAgencyId(ncipAgencyIdProvider.get());
        bot.setBlockOrTrapType(new SchemeValuePair());
        bot.getBlockOrTrapType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/blockortraptype/blockortraptype.scm");
        bot.getBlockOrTrapType().setValue(value);
        return bot;
    }

}
