/*
 * Turns default-value generator expressions of the form "$(name)" into field value commands for
 * four known names. These produce today's date, the current instant, the record for today's day
 * found within the department, and the record linked to the active user. isGenerated tells whether
 * a string has the generator shape. The two record-based generators return empty and log a warning
 * when no record id is found.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DateValueCommand;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;
import cz.sollania.portaro.record.detail.value.InstantValueCommand;
import cz.sollania.portaro.record.load.RecordDayIdLoader;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DefaultFieldValueGenerator {

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    private final RecordDayIdLoader recordDayIdLoader;
    @NonNull
    private final UserByBasicUserLoader userByBasicUserLoader;

    /**
     * Checks only the wrapper shape, so "$(foo)" passes here yet makes generate throw. A bare "$("
     * fails because it ends with "(".
     */
    public boolean isGenerated(String defaultValue) {
        return defaultValue.startsWith("$(") && defaultValue.endsWith(")");
    }

    public Optional<? extends FieldValueCommand> generate(String generator, Department ctx, UserAuthentication currentAuth) {
        return switch (generator) {
            case "$(current_day)" -> getCurrentDay(ctx, currentAuth);
            case "$(current_datetime)" -> getCurrentDatetime(ctx, currentAuth);
            case "$(current_fonded_day)" -> getCurrentFondedDay(ctx, currentAuth);
            case "$(active_user)" -> getActiveUser(ctx, currentAuth);
            // Unrecognised names fail with an exception instead of yielding an empty value.
            default -> throw new IllegalArgumentException("Unknown generator " + generator);
        };
    }

    private Optional<DateValueCommand> getCurrentDay(Department ctx, UserAuthentication currentAuth) {
        // LocalDate.now() reads the system clock in the JVM default time zone, so the date follows
        // the server's zone.
        return Optional.of(new DateValueCommand(LocalDate.now(), ctx, currentAuth));
    }

    private Optional<InstantValueCommand> getCurrentDatetime(Department ctx, UserAuthentication currentAuth) {
        return Optional.of(new InstantValueCommand(Instant.now(), ctx, currentAuth));
    }

    private Optional<DetailedRecordValueCommand> getCurrentFondedDay(Department ctx, UserAuthentication currentAuth) {
        LocalDate today = LocalDate.now();

        // Looks up day records for a single date within ctx, and when several ids come back only
        // the first is used.
        List<UUID> loaded = recordDayIdLoader.load(List.of(today), ctx);
        if (loaded.isEmpty()) {
            log.warn("Missing record day for '{}' when filling default value!", today);
            return Optional.empty();
        }

        Record todayRecord = recordLoader.getById(loaded.getFirst());
        return Optional.of(new DetailedRecordValueCommand(todayRecord, ctx, currentAuth));
    }

    private Optional<FieldValueCommand> getActiveUser(Department ctx, UserAuthentication currentAuth) {
        // A user without a linked record id yields empty instead of an exception, so filling other
        // default values can continue.
        UUID userRecordId = userByBasicUserLoader.getUser(currentAuth.getActiveUser()).getRid();
        if (userRecordId == null) {
            log.warn("Missing user record for '{}' when filling default value!", currentAuth.getActiveUser());
            return Optional.empty();
        }

        Record creatorUserRecord = recordLoader.getById(userRecordId);
        return Optional.of(new DetailedRecordValueCommand(creatorUserRecord, ctx, currentAuth));
    }

}
