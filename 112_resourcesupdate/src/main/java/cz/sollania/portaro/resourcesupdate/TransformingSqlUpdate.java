package cz.sollania.portaro.resourcesupdate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Executes the SQL after its placeholders are written for the database type: {{boolean:true}} and
 * {{boolean:false}} become 1 and 0 on Firebird (whose BOOLEAN domain is a number) and true and
 * false on PostgreSQL.
 */
@RequiredArgsConstructor
public class TransformingSqlUpdate implements Runnable {

    private static final Pattern BOOLEAN_PLACEHOLDER = Pattern.compile("\\{\\{boolean:(true|false)}}");

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @NonNull
    private final String sql;

    @NonNull
    private final String databaseType;

    @Override
    public void run() {
        new SqlUpdate(jdbcTemplate, transform(sql)).run();
    }

    private String transform(String sql) {
        Matcher matcher = BOOLEAN_PLACEHOLDER.matcher(sql);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            boolean value = Boolean.parseBoolean(matcher.group(1));
            String literal = "firebird".equals(databaseType) ? (value ? "1" : "0") : String.valueOf(value);
            matcher.appendReplacement(result, literal);
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
