/*
 * Identifies a field by position, as a non-empty code plus a zero-based repetition, optionally
 * chained to a parent id. parse reads the text form code#rep or code#rep.subcode#rep, and toString
 * writes the parent chain first, joined by dots. The level helpers let two ids be compared by how
 * deep their common prefix goes, and equality and hashing cover code, repetition and parent.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@EqualsAndHashCode
@Getter
public class FieldId {

    public static final int FIRST_FIELD_REPETITION = 0;

    /** Field or subfield code */
    private final String code;

    /**
     * Ordinary repetition of field in case of more same-coded fields in parent field
     * The first repetition is discriminator 0 (null repetition is not allowed)
     */
    private final int repetition;

    /** Parent for subfield id */
    @Nullable
    private FieldId parent;

    /**
     * An empty code fails with IllegalArgumentException, and a negative repetition fails with
     * IllegalStateException.
     */
    public FieldId(@NonNull String code, int repetition) {
        Assert.hasLength(code, "Field code is empty string");
        Assert.state(repetition >= 0, String.format("Field repetition cannot be negative number, but is %d", repetition));
        this.code = code;
        this.repetition = repetition;
    }

    public FieldId(@NonNull FieldId parent, @NonNull String code, int repetition) {
        this(code, repetition);
        this.parent = parent;
    }

    public static FieldId parse(@NonNull String id) {
        return parse(id, "#");
    }

    public static FieldId parse(@NonNull String id, @NonNull String repetitionDelimiter) {
        if (StringUtil.isNullOrBlank(id)) {
            throw new IllegalArgumentException(String.format("Field id \"%s\" is invalid", id));
        }
        String subCode = null;
        int subRepetition = -1;

        // Only the first dot splits the id. So "245#0.a#1" gives subfield a#1 under 245#0, while a
        // three-level string leaves a dot inside the subfield part and fails the two-part check.
        var indexOfDot = id.indexOf('.');
        if (indexOfDot != -1) {
            var subfieldPart = id.substring(indexOfDot + 1);
            // String.split treats the delimiter as a regular expression.
            var subfieldPartSplit = subfieldPart.split(repetitionDelimiter);
            Assert.state(subfieldPartSplit.length == 2, String.format("field id %s is invalid", id));
            subCode = subfieldPartSplit[0];
            // A non-numeric repetition throws NumberFormatException; a negative one is rejected
            // later by the constructor.
            subRepetition = Integer.parseInt(subfieldPartSplit[1]);

            id = id.substring(0, indexOfDot);
        }

        var fieldPartSplit = id.split(repetitionDelimiter);
        Assert.state(fieldPartSplit.length == 2, String.format("field id %s is invalid", id));
        String parentCode = fieldPartSplit[0];
        int parentRepetition = Integer.parseInt(fieldPartSplit[1]);

        return subCode == null
            ? new FieldId(parentCode, parentRepetition)
            : new FieldId(parentCode, parentRepetition).subId(subCode, subRepetition);
    }

    public FieldId subId(@NonNull String code, int repetition) {
        return new FieldId(this, code, repetition);
    }

    @Override
    public String toString() {
        var sb = new StringBuilder();
        if (parent != null) {
            sb.append(parent)
                .append('.');
        }
        sb.append(code)
            .append('#')
            .append(repetition);
        return sb.toString();
    }

    @JsonIgnore
    public int getLevel() {
        // Depth is counted along the parent chain: 245#0 is 1, 245#0.a#0 is 2, one more nested id
        // is 3, and anything deeper throws.
        if (parent == null) {
            return 1;
        }
        if (parent.parent == null) {
            return 2;
        }
        if (parent.parent.parent == null) {
            return 3;
        }
        throw new IllegalStateException("Max 3 nesting levels of fields are supported");
    }

    @JsonIgnore
    public FieldId getParentOfLevel(int desiredLevel) {
        // Walks up through the parents until the requested level is reached; asking for a level
        // deeper than this id's own eventually reaches the root and fails the notNull assertion.
        Assert.state(desiredLevel > 0, "Cannot access getParentOfLevel with desired level <= 0");

        int currentLevel = getLevel();
        if (currentLevel == desiredLevel) {
            return this;
        }

        Assert.notNull(parent, "Desired level is > 1 but this field id is root (has not a parent)");
        return parent.getParentOfLevel(desiredLevel);
    }

    /**
     * Returns level of greatest common root, where 1 == topfields and 3 == subfields.
     * If the codes or repetitions differ already on the topfield level, the result is 0.
     * If the result is 4, the both field ids are the same.
     */
    public int getGreatestCommonRootLevel(FieldId other) {
        // Compares level by level from the top, checking code and repetition. For example,
        // 245#0.a#0.x#1 against 245#0.a#0.y#0 matches at levels 1 and 2 and returns 2, while
        // against 246#0.a#0.x#1 it returns 0.
        for (int level = 1; level < 4; level++) {
            var parentOfLevel = this.getParentOfLevel(level);
            var othersParentOfLevel = other.getParentOfLevel(level);
            if (parentOfLevel.code.equals(othersParentOfLevel.code)
                && parentOfLevel.repetition == othersParentOfLevel.repetition
            ) {
                continue;
            }
            return level - 1;
        }
        return 4;
    }

}
