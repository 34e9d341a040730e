/*
 * Runtime exception for a required user preference that has no value. It carries a localized text
 * and the keys of the missing preferences, and getAdditionalFields exposes those keys under
 * "userPreferenceKeys".
 */
package cz.sollania.portaro.gdpr;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@LogOnlyAsDebug
@AllArgsConstructor
public class UserPreferenceNotSetException extends RuntimeException
        implements SeveritedException, AdditionalFieldsException, UserFriendlyException {

    @NonNull
    @Getter
    private final Text text;
    @NonNull
    @Getter
    private final List<Integer> userPreferenceKeys;

    /**
     * Lombok's all-args constructor leaves out this initialized final field, so the constructor
     * takes only text and userPreferenceKeys, and severity is always 2.
     */
    @Getter(onMethod_ = {@Override})
    private final int severity = 2;

    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("userPreferenceKeys", userPreferenceKeys);
    }
}
