/*
 * Holds a field type identifier as a chain of codes, where a root carries the topfield code and
 * each child adds one nested code through its final parent reference. Instances come from the
 * factory methods or from parse. parse validates a dotted string, rewrites the old "A."/"D."
 * prefixes and folds each segment onto the previous one through sub. value() renders the chain
 * back into dotted form, and toString, JSON output and the string converter reuse it. Equality and
 * hashing compare the code and the parent chain recursively. Level is the depth of the parent
 * chain.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.PrefixedNumberAwareStringComparator;
import cz.sollania.portaro.commons.util.PrioritizingComparator;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

public class FieldTypeId implements Serializable, WithCode {
    
    /**
     * getLevel only ever returns 1 to 3, so LEVEL_RECORD is never produced here, and LEVEL_HIGHEST
     * names the shallowest level a FieldTypeId can have.
     */
    public static final int LEVEL_RECORD = 0;
    public static final int LEVEL_TOPFIELD = 1;
    public static final int LEVEL_SUBFIELD = 2;
    public static final int LEVEL_SUBSUBFIELD = 3;
    public static final int LEVEL_HIGHEST = LEVEL_TOPFIELD;

    public static final char NEW_AUTHORITY_NUMBER_PREFIX_CHAR = 'a';
    public static final char NEW_DOCUMENT_NUMBER_PREFIX_CHAR = 'd';

    public static final String NEW_AUTHORITY_NUMBER_PREFIX = String.valueOf(NEW_AUTHORITY_NUMBER_PREFIX_CHAR);
    public static final String NEW_DOCUMENT_NUMBER_PREFIX = String.valueOf(NEW_DOCUMENT_NUMBER_PREFIX_CHAR);

    /**
     * Built from the authority prefix followed by digits, and matched by isInAuthority against the
     * topmost code of a chain.
     */
    public static final String AUTHORITY_TOPFIELD_CODE_FORMAT_REGEX = RegExpUtils.startEnd(NEW_AUTHORITY_NUMBER_PREFIX + RegExpUtils.atLeastOne(RegExpUtils.number()));
    public static final char DELIMITER_CHAR = '.';
    public static final String DELIMITER = String.valueOf(DELIMITER_CHAR);

    /**
     * parse rewrites these old prefixes to the new single letters, so "D.245.a" becomes "d245.a"
     * before splitting.
     */
    public static final String OLD_AUTHORITY_CODE_WITH_DOT = "A" + DELIMITER;
    public static final String OLD_DOCUMENT_CODE_WITH_DOT = "D" + DELIMITER;

    public static final String SCHEMA_EXAMPLE_TOPFIELD_ID = NEW_DOCUMENT_NUMBER_PREFIX + "245";
    public static final String SCHEMA_EXAMPLE_SUBFIELD_ID = SCHEMA_EXAMPLE_TOPFIELD_ID + DELIMITER + "a";

    /**
     * The string comparisons are chained: the listed codes get priority, then codes are compared
     * with the 'a' and 'd' prefixes taken into account, and natural order breaks the remaining
     * ties.
     */
    public static Comparator<FieldTypeId> NUMERICALLY_COMPATIBLE_SORTER = new SameLevelFieldTypeIdComparator(
            new PrioritizingComparator<>(List.of("aleader", "dleader", "ind1", "ind2"))
                    .thenComparing(new PrefixedNumberAwareStringComparator(List.of(NEW_AUTHORITY_NUMBER_PREFIX_CHAR, NEW_DOCUMENT_NUMBER_PREFIX_CHAR)))
                    .thenComparing(Comparator.naturalOrder())
    );

    /**
     * Null marks a topfield, and the number of parents above this id decides its level.
     */
    @Nullable
    private final FieldTypeId parent;
    @NonNull
    private final String code;

    /**
     * No checks happen here; subfield and parse validate, but top accepts any code as given.
     */
    protected FieldTypeId(@Nullable FieldTypeId parent, @NonNull String code) {
        this.parent = parent;
        this.code = code;
    }

    public static FieldTypeId top(String code) {
        return new FieldTypeId(null, code);
    }

    /**
     * recordField(true, "100") gives "a100" and recordField(false, "245") gives "d245".
     */
    public static FieldTypeId recordField(boolean inAuthorityRecord, String number) {
        return top((inAuthorityRecord ? NEW_AUTHORITY_NUMBER_PREFIX : NEW_DOCUMENT_NUMBER_PREFIX) + number);
    }

    public static FieldTypeId docField(String number) {
        return recordField(false, number);
    }

    public static FieldTypeId subfield(FieldTypeId parentFieldTypeId, String code) {
        // Assert.hasLength throws IllegalArgumentException for a null or empty code, and the
        // supplier builds the message only on failure.
        Assert.hasLength(code, () -> "Illegal subfield code \"%s\" of field %s".formatted(code, parentFieldTypeId));
        return new FieldTypeId(parentFieldTypeId, code);
    }

    /**
     * Produces an id two levels below recordTypeId; only code is checked here, while number is
     * checked when sub runs.
     */
    public static FieldTypeId subfield(FieldTypeId recordTypeId, String number, String code) {
        Assert.hasLength(code, () -> "Illegal subfield code \"%s\" of field %s".formatted(code, number));
        return recordTypeId.sub(number).sub(code);
    }

    @JsonCreator
    @NonNull
    public static FieldTypeId parse(@NotBlank @NonNull String id) {
        // The checks run in this order, so a blank id is rejected before the "#" and space checks,
        // and only the space character counts as whitespace.
        if (id.isBlank()) {
            throw new IllegalArgumentException(String.format("FieldTypeId \"%s\" cannot be blank", id));
        }
        if (id.contains("#")) {
            throw new IllegalArgumentException(String.format("FieldTypeId \"%s\" cannot contain \"#\" character (it is char for FieldId)", id));
        }
        if (id.contains(" ")) {
            throw new IllegalArgumentException(String.format("FieldTypeId \"%s\" cannot contain whitespace character", id));
        }
        // The flag is always true, so old prefixes are always rewritten; after an "A." rewrite the
        // id starts with "a", so the "D." check cannot match it too.
        boolean supportOldPrefixFormat = true;
        if (supportOldPrefixFormat) {
            var authorityWithoutPrefix = StringUtil.removePrefixOpt(id, OLD_AUTHORITY_CODE_WITH_DOT);
            if (authorityWithoutPrefix.isPresent()) {
                id = NEW_AUTHORITY_NUMBER_PREFIX + authorityWithoutPrefix.get();
            }
            var documentWithoutPrefix = StringUtil.removePrefixOpt(id, OLD_DOCUMENT_CODE_WITH_DOT);
            if (documentWithoutPrefix.isPresent()) {
                id = NEW_DOCUMENT_NUMBER_PREFIX + documentWithoutPrefix.get();
            }
        }

        // split takes a regex, and an unescaped "." would match every character. Java drops
        // trailing empty segments, so "d245." parses as "d245", while "d245..a" fails in sub on
        // the empty middle code.
        String[] codes = id.split(RegExpUtils.escape(DELIMITER));
        // An id made only of delimiters, such as ".", splits into an empty array and fails here
        // with IllegalArgumentException.
        Assert.notEmpty(codes, "FieldTypeId \"" + id + "\" is invalid");
        FieldTypeId result = null;
        // For "a100.a" the segments are "a100" and "a", giving top("a100").sub("a").
        for (String code : codes) {
            if (result == null) {
                result = top(code);
            } else {
                result = result.sub(code);
            }
        }
        // The assert above guarantees at least one iteration, so result is set by this point.
        return Objects.requireNonNull(result);
    }

    public static FieldTypeId parseSubfield(String id) {
        FieldTypeId parsed = parse(id);
        // Only two-segment ids pass; "d245" and "d245.a.b" both fail with IllegalStateException.
        Assert.state(parsed.getLevel() == FieldTypeId.LEVEL_SUBFIELD, () -> "Given field type id %s is not for subfield (level is %s)".formatted(id, parsed.getLevel()));
        return parsed;
    }

    @Deprecated
    @JsonIgnore
    public boolean isInAuthority() {
        // the code of the topfield decides
        var code = this.code;
        // Walks up at most three parents to reach the topmost code. "a100.a" resolves to "a100",
        // which matches the authority regex, while "d245.a" resolves to "d245" and gives false.
        if (parent != null) {
            code = parent.getCode();
            if (parent.parent != null) {
                code = parent.parent.getCode();
                if (parent.parent.parent != null) {
                    code = parent.parent.parent.getCode();
                }
            }
        }
        return code.matches(AUTHORITY_TOPFIELD_CODE_FORMAT_REGEX);
    }

    @Nullable
    @JsonIgnore
    public FieldTypeId getParent() {
        return parent;
    }

    @NonNull
    @JsonIgnore
    public FieldTypeId existingParent() {
        // Throws NullPointerException with this message when called on a topfield.
        return Objects.requireNonNull(parent, "This field type id is root, cannot get a parent");
    }

    @JsonIgnore
    public boolean hasParent() {
        return parent != null;
    }

    @JsonIgnore
    public boolean isSiblingWith(FieldTypeId other) {
        // Two topfields are never siblings, and an id with a parent counts as a sibling of itself.
        return hasParent() && other.hasParent() && existingParent().equals(other.existingParent());
    }

    @JsonIgnore
    public boolean isRoot() {
        return ! hasParent();
    }

    @JsonIgnore
    public boolean isParentOf(@NonNull FieldTypeId other) {
        // Acts as an ancestor test by recursing up the other id's chain: "d245" is a parent of
        // both "d245.a" and "d245.a.b". An id is not a parent of itself, and a root other gives
        // false.
        if (other.isRoot()) {
            return false;
        }
        if (other.existingParent().equals(this)) {
            return true;
        }
        return isParentOf(other.existingParent());
    }

    @JsonIgnore
    public FieldTypeId getParentOfLevel(int desiredLevel) {
        // A level below 1 fails with IllegalStateException. Otherwise the method climbs one parent
        // per call, so "d245.a.b" with level 1 gives "d245". Asking for a level deeper than this
        // id climbs to the root and then fails the hasParent check.
        Assert.state(desiredLevel >= 1, () -> "Cannot access getParentOfLevel with desired level < %s".formatted(1));
        int currentLevel = getLevel();
        if (currentLevel == desiredLevel) {
            return this;
        }
        Assert.state(hasParent(), () -> "Desired level is > %s but this field id is root (has not a parent)".formatted(1));
        return existingParent().getParentOfLevel(desiredLevel);
    }

    @JsonIgnore
    public FieldTypeId getOfLevel(int desiredLevel) {
        // Because getParentOfLevel already returns this on a level match, this behaves the same,
        // including throwing for levels below 1.
        if (desiredLevel == getLevel()) {
            return this;
        }
        return getParentOfLevel(desiredLevel);
    }

    // bottom-up => from the nearest parent to level 1 = TOPFIELD
    @JsonIgnore
    public List<FieldTypeId> getBottomUpParentChain() {
        List<FieldTypeId> parentChain = new ArrayList<>();
        FieldTypeId curr = parent;
        while (curr != null) {
            parentChain.add(curr);
            curr = curr.parent;
        }
        return parentChain;
    }

    // top-down => from level 1 = TOPFIELD to the nearest parent
    @JsonIgnore
    public List<FieldTypeId> getTopDownParentChain() {
        return ListUtil.toReversed(getBottomUpParentChain());
    }

    // from level 1 to n, with this at the end
    @JsonIgnore
    public List<FieldTypeId> asSegments() {
        // For "d245.a.b" the bottom-up chain is [d245.a, d245], the top-down chain is [d245,
        // d245.a], and the segments are [d245, d245.a, d245.a.b].
        return ListUtil.createNewListAppending(getTopDownParentChain(), this);
    }

    @NonNull
    public String getCode() {
        return code;
    }

    @JsonIgnore
    public int getLevel() {
        // Counts parents directly. sub does not limit depth, so a four-segment chain can be built,
        // but calling getLevel on it throws IllegalStateException.
        if (parent == null) {
            return FieldTypeId.LEVEL_TOPFIELD;
        } else if (parent.parent == null) {
            return FieldTypeId.LEVEL_SUBFIELD;
        } else if (parent.parent.parent == null) {
            return FieldTypeId.LEVEL_SUBSUBFIELD;
        }
        throw new IllegalStateException("Max 4 nesting levels of fields are supported");
    }

    public FieldTypeId sub(@NonNull String code) {
        // Adds a child one level deeper and rejects an empty code.
        return FieldTypeId.subfield(this, code);
    }

    public FieldTypeId withCode(@NonNull String code) {
        // Keeps the parent and replaces only the last code: "d245.a".withCode("b") gives "d245.b".
        return new FieldTypeId(parent, code);
    }

    private FieldTypeId withParent(@NonNull FieldTypeId parent) {
        return new FieldTypeId(parent, code);
    }

    @JsonProperty("value")
    public String value() {
        // Recurses up to the root and joins codes with ".", giving "d245.a.b" for a three-level
        // chain.
        if (parent == null) {
            return code;
        }
        return delim(parent.value(), code);
    }

    @JsonIgnore
    public String dbAliasCompatibleValue() {
        // "d245.a" becomes "d245_a".
        return value().replace(DELIMITER, "_");
    }

    @JsonIgnore
    public FieldTypeId remapCodes(Function<String, String> codeRemapper) {
        // The remapper is applied once per segment, starting with the deepest code, and the chain
        // is rebuilt with the remapped parents; an uppercasing function turns "d245.a" into
        // "D245.A".
        var thisRemapped = withCode(codeRemapper.apply(code));
        if (parent == null) {
            return thisRemapped;
        }
        var remappedParent = parent.remapCodes(codeRemapper);
        return thisRemapped.withParent(remappedParent);
    }

    @Deprecated
    @JsonIgnore
    public String withoutADPrefix() {
        // Strips a leading "d", otherwise a leading "a", from the whole dotted value, so "d245.a"
        // gives "245.a". A value with neither prefix is returned unchanged.
        return StringUtil.removePrefixOpt(value(), FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX)
                .or(() -> StringUtil.removePrefixOpt(value(), FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX))
                .orElse(value());
    }

    @Deprecated
    @JsonIgnore
    public Short codeNumberOrThrow() {
        // "d245" gives 245. Any dotted id, or a number above 32767, throws NumberFormatException.
        return Short.parseShort(withoutADPrefix());
    }

    public static String delim(@NonNull String parent, @NonNull String child) {
        return parent + DELIMITER + child;
    }

    @JsonIgnore
    public FieldId toFieldIdWithAllFirstIndices() {
        // Recursion builds the FieldId from the root down, passing 0 as the index for every
        // segment.
        if (isRoot()) {
            return FieldId.top(code, 0);
        }
        return existingParent().toFieldIdWithAllFirstIndices().sub(code, 0);
    }

    @Override
    public final boolean equals(Object o) {
        // The method is final and uses an instanceof check, so subclass instances compare equal to
        // plain ones with the same chain, consistent with hashCode.
        if (this == o) return true;
        if (!(o instanceof FieldTypeId that)) return false;

        return code.equals(that.code) && Objects.equals(parent, that.parent);
    }

    @Override
    public int hashCode() {
        // A root contributes 0 for its null parent, so the hash depends only on its code.
        int result = Objects.hashCode(parent);
        result = 31 * result + code.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return value();
    }

    /**
     * The two converters round-trip through parse and value, except that old prefixes normalise,
     * so "D.245" converts back as "d245".
     */
    public static class StringToFieldTypeIdConverter implements Converter<String, FieldTypeId> {
        @Override
        public FieldTypeId convert(@NonNull String string) {
            return FieldTypeId.parse(string);
        }
    }
    public static class FieldTypeIdToStringConverter implements Converter<FieldTypeId, String> {
        @Override
        public String convert(@NonNull FieldTypeId source) {
            return source.value();
        }
    }

}
