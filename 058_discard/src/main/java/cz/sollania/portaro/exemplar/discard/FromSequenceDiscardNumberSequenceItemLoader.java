/*
 * Offers, for each discard number sequence, the number after its last given one, taking no account
 * of departments.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sequence.SequenceLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The next number of each discard number sequence; the sequences are not bound to departments.
 */
@RequiredArgsConstructor
public class FromSequenceDiscardNumberSequenceItemLoader implements DiscardNumberSequenceItemLoader<DiscardNumberSequenceItem> {

    /**
     * Its getAll result is the sole input, so the offered numbers come one per sequence and in the
     * loader's order.
     */
    @NonNull private final SequenceLoader<DiscardNumberSequence> discardNumberSequenceLoader;

    /**
     * The departments argument is never read, which is why the discarder can pass an empty list.
     */
    @Override
    public List<DiscardNumberSequenceItem> get(List<Department> departments) {
        // Example: a sequence whose lastNumber is 5 yields an item numbered 6. The discarder
        // writes that number back when it matches the chosen discard number.
        return discardNumberSequenceLoader.getAll().stream()
                .map(sequence -> sequence.createLast().next())
                .toList();
    }
}
