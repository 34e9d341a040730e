package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Next reader bar code of the department: its bar code prefix followed by the number after the
 * highest number of the readers' bar codes (ctenari.bar_cod) with that prefix that the department's validator takes, zero-padded to the
 * digits of that highest number. Bar codes that are already taken (also by deleted users) or that
 * the department's validator refuses are skipped. Without a department there is none to propose.
 */
@RequiredArgsConstructor
public class SpringDbReaderBarCodeSequenceItemLoader implements ReaderBarCodeSequenceItemLoader {

    public static final String TABLE = "ctenari";
    public static final String BAR_COD = "bar_cod";
    private static final int MAX_SKIPPED_NUMBERS = 10000;

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Function<String, Optional<Integer>> userIdByReaderBarCodeConverter;
    @NonNull private final ContextualProvider<Department, String> barCodePrefixProvider;
    @NonNull private final ContextualProvider<Department, BarCodeValidator> barCodeValidatorProvider;

    @Override
    public Optional<ReaderBarCodeSequenceItem> get(@Nullable Department department) {
        if (department == null) {
            return Optional.empty();
        }
        String prefix = barCodePrefixProvider.getOn(department);
        String nonNullPrefix = prefix == null ? "" : prefix;
        BarCodeValidator validator = barCodeValidatorProvider.getOn(department);

        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(BAR_COD).from(TABLE);
        sq.where().isNotNull(BAR_COD);
        if (!nonNullPrefix.isEmpty()) {
            sq.where().and().like(BAR_COD, nonNullPrefix, false, true);
        }
        List<String> barCodes = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class);
        // only the bar codes the department's validator takes (its own kind of cards) are numbered on, not longer ones of other departments
        List<String> numbers = barCodes.stream()
                .filter(barCode -> validator == null || validator.isValid(barCode.trim()))
                .map(barCode -> barCode.trim().substring(Math.min(nonNullPrefix.length(), barCode.trim().length())))
                .filter(number -> !number.isEmpty() && number.length() < 19 && number.chars().allMatch(Character::isDigit))
                .toList();
        // the next number keeps the digits of the highest one, its leading zeros too (WAZ00041 gives WAZ00042)
        Optional<String> highest = numbers.stream().max(Comparator.<String>comparingLong(Long::parseLong).thenComparingInt(String::length));

        ReaderBarCodeSequenceItem item = new ReaderBarCodeSequenceItem(prefix, highest.map(Long::parseLong).orElse(0L) + 1, highest.map(String::length).orElse(0));
        for (int i = 0; i < MAX_SKIPPED_NUMBERS; i++) {
            String value = item.getValue();
            if ((validator == null || validator.isValid(value)) && userIdByReaderBarCodeConverter.apply(value).isEmpty()) {
                return Optional.of(item);
            }
            item = item.next();
        }
        return Optional.empty();
    }
}
