package cz.sollania.portaro.user.contact;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * Compares contacts by their content (type, value and source), not by identity, so an applier
 * sees no change when a request repeats the contacts a user already has.
 */
public class ContactValueComparator {

    public boolean equal(@NonNull Contact first, @NonNull Contact second) {
        return Objects.equals(first.getType(), second.getType())
                && Objects.equals(first.getValue(), second.getValue())
                && Objects.equals(first.getSource(), second.getSource());
    }

    /**
     * Equal when both lists have the same size and the contacts at the same position are equal.
     */
    public boolean listEqual(@NonNull List<? extends Contact> first, @NonNull List<? extends Contact> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!equal(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
