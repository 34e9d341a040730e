/*
 * Adds a localizations map from message code to Text on top of ValueEditor. Static helpers add or
 * drop one entry and hand the resulting map back through withLocalizations. The nested classes
 * hold the message-code keys, general ones and validation ones.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.localization.Text;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface LocalizationsAwareValueEditor<OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends LocalizationsAwareValueEditor<OPTIONS, VALIDATIONS, EDITOR>> extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR> {

    static <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends LocalizationsAwareValueEditor<OPTIONS, VALIDATIONS, EDITOR>>
    EDITOR addLocalization(EDITOR editor, String messageCode, Text localization) {
        // A null text means removal, so addLocalization(editor, code, null) behaves like
        // removeLocalization and can shrink the map to nothing.
        if (localization == null) {
            return removeLocalization(editor, messageCode);
        }
        // With no map yet a fresh HashMap is started; the entry goes into whatever map
        // getLocalizations yields, replacing any earlier text under the same code.
        var localizations = editor.getLocalizations().orElseGet(HashMap::new);
        localizations.put(messageCode, localization);
        return editor.withLocalizations(localizations);
    }

    static <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends LocalizationsAwareValueEditor<OPTIONS, VALIDATIONS, EDITOR>>
    EDITOR removeLocalization(EDITOR editor, String messageCode) {
        var localizations = editor.getLocalizations().orElseGet(HashMap::new);
        localizations.remove(messageCode);
        // An emptied map becomes null: removing "description" from a map holding only that key
        // leaves the editor with no localizations rather than an empty map.
        if (localizations.isEmpty()) {
            localizations = null;
        }
        return editor.withLocalizations(localizations);
    }

    Optional<Map<String, Text>> getLocalizations();
    EDITOR withLocalizations(Map<String, Text> localizations);

    EDITOR addLocalization(String messageCode, Text localization);

    // Common value editor localizations
    final class CommonLocalizationCodes {
        // General value editor localizations
        public static String DESCRIPTION = "description";
    }
    /**
     * Message-code keys for validations; like DESCRIPTION they are plain strings, usable as
     * messageCode in addLocalization.
     */
    final class ValidationsLocalizationCodes {
        // Validations
        public static String REQUIRED = "required";
        public static String MINLENGTH = "minlength";
        public static String MAXLENGTH = "maxlength";
        public static String PATTERN = "pattern";
        public static String NUMBER = "number";
        public static String MIN = "min";
        public static String MAX = "max";
        public static String FROM_BIGGER_THAN_TO = "fromBiggerThanTo";
        public static String TO_BIGGER_THAN_FROM = "toBiggerThanFrom";
        public static String MIN_DATE = "minDate";
        public static String MAX_DATE = "maxDate";
        public static String LIST_REQUIRED = "list-required";
        public static String PASSWORDS_EQUALS = "passwords-equals";
        public static String MAX_COUNT = "max-count";

        public static String EMAIL = "email";
        public static String URL = "url";
        public static String NOT_BLANK = "notBlank";
    }

}
