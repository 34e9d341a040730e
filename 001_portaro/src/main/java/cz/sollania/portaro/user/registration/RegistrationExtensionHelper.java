/*
 * Decides whether a user's reader registration may be extended now. It asks the extension
 * processor for the computed new period and compares that period's end with today and with the
 * latest expiration among the user's reader roles. The injected time-zone provider fixes what
 * today is.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Whether a reader's registration can be extended now: he has a reader account and the extension
 * would move his registration end further (a reader without an expiration date can always be
 * extended).
 */
@Slf4j
@RequiredArgsConstructor
public class RegistrationExtensionHelper {

    @NonNull private final RegistrationExtensionProcessor registrationExtensionProcessor;
    @NonNull private final Provider<@NonNull ZoneId> timeZoneProvider;

    public boolean userRegistrationIsExtensible(@NonNull User user, @NonNull Department ctx) {
        List<ReaderRole> readerRoles = user.roleStream(ReaderRole.class).toList();
        if (readerRoles.isEmpty()) {
            return false;
        }
        RegistrationPeriodExtension extension;
        try {
            extension = registrationExtensionProcessor.getRegistrationPeriodExtension(user, ctx);
        } catch (UnsupportedOperationException e) {
            log.debug("Registration of {} is not extensible: {}", user, e.getMessage());
            return false;
        }
        LocalDate newEnd = extension.newPeriod().upper();
        // A new period with no upper bound is open-ended, so it always counts as an extension.
        if (newEnd == null) {
            return true;
        }
        if (newEnd.isBefore(LocalDate.now(timeZoneProvider.get()))) {
            return false;
        }
        // This check must come before the max below, because orElseThrow there would fail on a
        // role that has no expiration date.
        if (readerRoles.stream().anyMatch(readerRole -> readerRole.getRegistrationExpirationDate().isEmpty())) {
            return true;
        }
        Optional<LocalDate> currentEnd = readerRoles.stream()
                .map(readerRole -> readerRole.getRegistrationExpirationDate().orElseThrow())
                .max(Comparator.naturalOrder());
        // The new end must be strictly later than the latest current expiration, so an equal end
        // gives false. currentEnd is never empty here because readerRoles is non-empty.
        return currentEnd.map(newEnd::isAfter).orElse(true);
    }
}
