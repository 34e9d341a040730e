/*
 * Asks the appserver for a reader's next registration period and fee, and writes an accepted
 * period onto the reader's accounts. A quote is a POST to PATH carrying the user id, and the
 * nested handler maps the XML reply into an inclusive date range plus an amount typed with the
 * debts amount type. Applying a quote reloads the full user and copies the new start and end dates
 * onto each reader account whose dates differ. It saves only when at least one account changed,
 * and it does so under an authentication that the isolator supplies for the department.
 */
package cz.sollania.portaro.user.registration;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.springframework.core.convert.converter.Converter;

@Slf4j
@AllArgsConstructor
public class AppserverRegistrationPeriodExtender implements RegistrationPeriodService {

    public static final String PATH = "/registrace";
    /**
     * This must be the zone the date converter parses in, so that turning the parsed instant back
     * into a LocalDate gives the same calendar day the appserver sent.
     */
    public static final ZoneId ZONE_ID = ZoneId.systemDefault();

    @NonNull
    private final ObjectMapper xmlMapper;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final Provider<AmountType> debtsAmountTypeProvider;

    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final ByIdLoadable<User, Integer> userLoader;

    @NonNull
    private final SideThreadAuthenticationIsolator authIsolator;

    @NonNull
    private final Converter<String, Instant> appserverStringToDateConverter = s -> {
        try {
            return new SimpleDateFormat("d.M.yyyy").parse(s).toInstant();
        } catch (ParseException ex) {
            throw new RuntimeException(String.format("Cannot parse date %s", s), ex);
        }
    };

    @Override
    public RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department) {
        var request = XmlAppserverRequest.byPost(
                PATH,
                new RegistrationPeriodExtensionRequestAppserverDto(extendedUser.getId().longValue()),
                xmlMapper
        );
        var responseMapper = new RegistrationPeriodExtensionResponseHandler(
                appserverStringToDateConverter,
                debtsAmountTypeProvider,
                extendedUser
        );
        return mappingAppserver.call(request, responseMapper);
    }

    @Override
    public void extendPeriodAndSaveUser(BasicUser extendedBasicUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension extension) {
        var extendedUser = userLoader.getById(extendedBasicUser.getId());
        LocalDate registrationDate = extension.getNewPeriod().lower();
        // A null upper bound, meaning an open-ended period, becomes an empty Optional, and it is
        // compared and stored in that form.
        Optional<LocalDate> expirationDate = Optional.ofNullable(extension.getNewPeriod().upper());
        boolean modified = false;
        for (ReaderRole readerAccount : extendedUser.getReaderAccounts()) {
            // Both dates are written together when either one differs. Accounts that already match
            // are left alone, and when none differ no save happens at all.
            if (!registrationDate.equals(readerAccount.getRegistrationDate()) || !expirationDate.equals(readerAccount.getRegistrationExpirationDate())) {
                readerAccount.setRegistrationDate(registrationDate);
                readerAccount.setRegistrationExpirationDate(expirationDate);
                modified = true;
            }
        }
        if (modified) {
            // The save runs inside the isolator's doAuthenticated callback and uses the
            // authentication passed to it there rather than the caller's. Validation is skipped
            // for this save.
            authIsolator.doAuthenticated(department, auth -> userEditationFactory.ofExistingUser(extendedUser, department, auth).skipValidation().save());
        }
    }

    @RequiredArgsConstructor
    private static class RegistrationPeriodExtensionResponseHandler implements AppserverResponseHandler<RegistrationPeriodExtension> {

        @NonNull
        private final Converter<String, Instant> appserverStringToDateConverter;

        @NonNull
        private final Provider<AmountType> debtsAmountTypeProvider;

        @NonNull
        private final BasicUser user;

        @Override
        public RegistrationPeriodExtension mapResponse(Document d) {
            // Element texts are trimmed. A missing element yields null, which the converter or
            // parseDouble rejects with an exception, so an incomplete reply makes the whole
            // mapping fail.
            var regDateString = d.getRootElement().getChildTextTrim("DAT_REG");
            var regDate = appserverStringToDateConverter.convert(regDateString);
            var endDateString = d.getRootElement().getChildTextTrim("KON_REG");
            var endDate = appserverStringToDateConverter.convert(endDateString);
            var amountString = d.getRootElement().getChildTextTrim("CASTKA");
            // The amount is parsed as a plain double, so a decimal point is expected and a decimal
            // comma is rejected.
            var amountValue = Double.parseDouble(amountString);
            var amountToPay = new UserTypedBilance(user, amountValue, debtsAmountTypeProvider.get());
            // Both ends of the range are inclusive calendar days taken in ZONE_ID.
            return new RegistrationPeriodExtension(DateRange.ofInclusive(regDate.atZone(ZONE_ID).toLocalDate(), endDate.atZone(ZONE_ID).toLocalDate()), amountToPay);
        }

    }

}
