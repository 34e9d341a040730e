/*
 * Holds an ordered list of single-field groups that share one original detail. It is built either
 * from viewable fields, each wrapped as a SingleValFieldGroup, or through create, which flattens a
 * mix of single and multiple groups into one list.
 */
package cz.sollania.portaro.record.query;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class MultipleValFieldGroup extends ValFieldGroup {

    @NonNull
    private final List<SingleValFieldGroup> singles;

    public MultipleValFieldGroup(@NonNull FieldContainer<ViewableField> originalDetail) {
        this(originalDetail, new ArrayList<>());
    }

    public MultipleValFieldGroup(@NonNull FieldContainer<ViewableField> originalDetail, @NonNull List<ViewableField> fields) {
        super(originalDetail);
        singles = ListUtil.convert(
                fields,
                singleField -> new SingleValFieldGroup(originalDetail, singleField)
        );
    }

    public static MultipleValFieldGroup empty() {
        // Uses an empty SimpleFieldContainer as the original detail.
        return new MultipleValFieldGroup(new SimpleFieldContainer<>());
    }

    /**
     * Multiple groups contribute their members and not themselves, so the result never nests. Any
     * other ValFieldGroup subtype throws IllegalArgumentException.
     */
    public static ValFieldGroup create(@NonNull FieldContainer<ViewableField> originalDetail, List<? extends ValFieldGroup> fields) {
        MultipleValFieldGroup newGroup = new MultipleValFieldGroup(originalDetail);
        for (ValFieldGroup group : fields) {
            if (group instanceof SingleValFieldGroup) {
                newGroup.singles.add((SingleValFieldGroup) group);
            }
            else if (group instanceof MultipleValFieldGroup) {
                newGroup.singles.addAll(group.getAll());
            }
            else throw new IllegalArgumentException("Unsupported ValFieldGroup type %s".formatted(group));
        }
        return newGroup;
    }

    @Override
    public List<SingleValFieldGroup> getAll() {
        // Returns the backing list itself, not a copy.
        return singles;
    }

    public List<Integer> getRepetitions() {
        // One repetition per held field, in list order.
        return ListUtil.convert(singles, SingleValFieldGroup::getRepetition);
    }

    @Override
    public UUID getRecordId() {
        // A record id is reported only when exactly one field is held; an empty group or several
        // fields give null.
        if (singles.isEmpty()) return null;
        if (singles.size() == 1) return singles.get(0).getRecordId();
        return null;
    }

}
