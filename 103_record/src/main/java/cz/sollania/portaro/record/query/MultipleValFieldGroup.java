/*
 * Holds an ordered list of SingleValFieldGroup entries from one original detail and represents
 * several field values as one group. Entries are made either by wrapping viewable fields one per
 * entry or by flattening other groups in create.
 */
package cz.sollania.portaro.record.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.SimpleViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class MultipleValFieldGroup extends ValFieldGroup {

    @NonNull
    private final List<SingleValFieldGroup> singles;

    /**
     * This constructor keeps a mutable ArrayList, which create needs because it appends entries to
     * it directly.
     */
    public MultipleValFieldGroup(@NonNull ViewableFieldContainer originalDetail) {
        this(originalDetail, new ArrayList<>());
    }

    public MultipleValFieldGroup(@NonNull ViewableFieldContainer originalDetail, @NonNull List<ViewableField> fields) {
        super(originalDetail);
        singles = ListUtil.convertStrict(fields, f -> new SingleValFieldGroup(originalDetail, f));
    }

    public static MultipleValFieldGroup empty() {
        return new MultipleValFieldGroup(new SimpleViewableFieldContainer());
    }

    /**
     * Flattens nested groups: a single entry is appended as is and a multiple group contributes
     * its entries, so the result never nests; any other subtype throws IllegalArgumentException.
     */
    public static ValFieldGroup create(@NonNull ViewableFieldContainer originalDetail, List<? extends ValFieldGroup> fields) {
        MultipleValFieldGroup newGroup = new MultipleValFieldGroup(originalDetail);
        for (ValFieldGroup group : fields) {
            if (group instanceof SingleValFieldGroup) {
                newGroup.singles.add((SingleValFieldGroup) group);
            } else if (group instanceof MultipleValFieldGroup) {
                newGroup.singles.addAll(group.getAll());
            } else {
                throw new IllegalArgumentException("Unsupported ValFieldGroup type %s".formatted(group));
            }
        }
        return newGroup;
    }

    @Override
    public List<SingleValFieldGroup> getAll() {
        return singles;
    }

    public List<Integer> getRepetitions() {
        return ListUtil.convert(singles, SingleValFieldGroup::getRepetition);
    }

    @Override
    @JsonIgnore
    public UUID getRecordId() {
        // A record id is reported only when there is exactly one entry; an empty group or several
        // entries give null.
        if (singles.isEmpty()) {
            return null;
        } else if (singles.size() == 1) {
            return singles.getFirst().getRecordId();
        } else {
            return null;
        }
    }

}
