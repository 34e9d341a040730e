package cz.sollania.portaro.sip2.server.adapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Skládá zprávu pro obrazovku se speciálními poli, která se připojují za text
 * ve struktuře `|[název pole][hodnota]`.
 */
@RequiredArgsConstructor(staticName = "create")
public class SpecialFieldsPolyfill {
    @NonNull
    private final Consumer<String> screenMessageSetter;

    private String screenMessage = "";

    @NonNull
    private final LinkedHashMap<String, List<String>> specialFields = new LinkedHashMap<>();

    /**
     * Nastavení uživatelsky přívětivé zprávy v potvrzovacím poli.
     * @param screenMessage - textová zpráva
     */
    public void setScreenMessage(@NonNull String screenMessage) {
        this.screenMessage = screenMessage;
        // Pushes the whole message after every change, so the setter always holds the latest text
        // with all special fields already appended.
        screenMessageSetter.accept(generateScreenMessageWithSpecialFields());
    }

    /**
     * Přidání speciální položky s jedinou hodnotou.
     * @param fieldName - název pole
     * @param fieldValue - hodnota pole
     */
    public void setSpecialField(@NonNull String fieldName, @NonNull String fieldValue) {
        // Replaces any earlier value for the same field name, and the field keeps its first
        // insertion position; for example, setting "AB" to "1" and then to "2" yields "...|AB2",
        // not two entries.
        specialFields.put(fieldName, List.of(fieldValue));
        screenMessageSetter.accept(generateScreenMessageWithSpecialFields());
    }

    /**
     * Builds the screen message followed by every special field in insertion order, each value as
     * "|" + name + value; with no fields the plain screen message is returned.
     */
    private String generateScreenMessageWithSpecialFields() {
        StringBuilder sb = new StringBuilder(screenMessage);
        for (Map.Entry<String, List<String>> specialFieldEntry : specialFields.entrySet()) {
            String specialFieldName = specialFieldEntry.getKey();
            List<String> specialFieldValues = specialFieldEntry.getValue();

            for (String specialFieldValue : specialFieldValues) {
                sb.append('|').append(specialFieldName).append(specialFieldValue);
            }
        }

        return sb.toString();
    }
}
