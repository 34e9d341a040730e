/*
 * Contract for turning a record into text exports keyed by export type, with a nested no-op
 * implementation that produces nothing.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface RecordExportsGenerator {

    @NonNull Map<String, String> generate(@NonNull Record record, @NonNull List<String> exportTypes, @NonNull UserAuthentication currentAuth,
                                          @NonNull Department ctx, @Nullable Map<String, Object> additionalRecordParagraphModel, @NonNull Locale locale);

    class NoopRecordExportsGenerator implements RecordExportsGenerator {

        @Override
        public @NonNull Map<String, String> generate(@NonNull Record record, @NonNull List<String> exportTypes, @NonNull UserAuthentication currentAuth,
                                                     @NonNull Department ctx, @Nullable Map<String, Object> additionalRecordParagraphModel, @NonNull Locale locale) {
            // Ignores every argument and returns an immutable empty map, so callers must not add
            // entries to this result.
            return Map.of();
        }
    }
}
