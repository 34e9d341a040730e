/*
 * Immutable id of one concrete field occurrence in a record, built as a chain of code and
 * repetition pairs linked through parent. top() creates the first segment and sub() each deeper
 * one, while parse() builds the same chain from a string in the schema's form, such as d245#0.a#0.
 * value() renders the chain back into that dotted form and is also what the JSON property and the
 * Spring converters use. Level, ancestor and type lookups all walk the parent chain recursively,
 * and equality compares every segment.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.PrefixedNumberAwareStringComparator;
import cz.sollania.portaro.commons.util.PrioritizingComparator;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.spec.FieldgroupId;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Schema(
	description = "Specific field ID in a record",
	type = "string",
	format = "fieldid",
	pattern = "[da]\\d+#\\d+(\\.[a-z]#\\d+){0,2}$",
	example = "d245#0.a#0"
)
public class FieldId {

	public static final int FIRST_FIELD_REPETITION = 0;

	public static final char DELIMITER_CHAR = '.';
	public static final String DELIMITER = FieldTypeId.DELIMITER;
	public static final char REPETITION_DELIMITER = '#';
	public static final String REPETITION_DELIMITER_STRING = String.valueOf(REPETITION_DELIMITER);

	/**
	 * The comparators are chained with thenComparing, so each later one only decides ties the
	 * earlier ones leave.
	 */
	public static Comparator<FieldId> NUMERICALLY_COMPATIBLE_SORTER = new SameLevelFieldIdComparator(
		new PrioritizingComparator<>(List.of("aleader", "dleader", "ind1", "ind2"))
			.thenComparing(new PrefixedNumberAwareStringComparator(List.of('a', 'd')))
			.thenComparing(Comparator.naturalOrder())
	);
	// constants defined to make code in place where "levels" are used more readable
	public static final int LEVEL_RECORD = 0;
	public static final int LEVEL_TOPFIELD = LEVEL_RECORD + 1;
	public static final int LEVEL_SUBFIELD = LEVEL_TOPFIELD + 1;
	public static final int LEVEL_SUBSUBFIELD = LEVEL_SUBFIELD + 1;
	/**
	 * The top field counts as the highest level, so LEVEL_HIGHEST equals LEVEL_TOPFIELD (1), not
	 * the deepest level number.
	 */
	public static final int LEVEL_HIGHEST = LEVEL_TOPFIELD;

	public static final String SCHEMA_EXAMPLE_FIELD_ID = "d245#0.a#0";

	/**
	 * Parent field represents whole ancestor hierarchy of this field, not only direct parent
	 */
	@JsonIgnore
	@Getter
	@Nullable
	private final FieldId parent;

	@Getter
	private final String code;

	/**
	 * Index (repetition) of the field
	 */
	@Getter
	private final int repetition;

	/**
	 * Every factory and with-method ends here, so each instance has a non-empty code and a
	 * repetition of zero or more. Assert.hasLength throws IllegalArgumentException and
	 * Assert.state throws IllegalStateException; neither nesting depth nor top-field codes are
	 * checked here.
	 */
	private FieldId(@Nullable FieldId parent, @NonNull String code, int repetition) {
		this.parent = parent;
		this.code = code;
		Assert.hasLength(this.code, "Field code is empty string");
		this.repetition = repetition;
		Assert.state(this.repetition >= 0, () -> String.format("Field repetition cannot be negative number, but is %s", repetition));
	}

	public static FieldId top(@NonNull String code, int repetition) {
		// Only the listed fixed codes, or codes starting with the document or authority number
		// prefix, are accepted, and any other code throws IllegalStateException. sub() skips this
		// check, so it covers the first segment only.
		Assert.state(code.equals("rid") || code.equals("dkid") || code.equals("akid") || code.equals("fond") || code.equals("nativeName") || code.equals("user") || code.equals("toc") || code.startsWith(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX) || code.startsWith(FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX),
			() -> "Invalid topfield code %s - this check is only temporal to fix potential problems"
				.formatted(code)
		);
		return new FieldId(null, code, repetition);
	}

	public FieldId sub(@NonNull String code, int repetition) {
		return new FieldId(this, code, repetition);
	}

	public static FieldId parse(@NonNull String id) {
		return parse(id, REPETITION_DELIMITER_STRING);
	}

	/**
	 * Each segment between delimiters must split into exactly a code and a number, e.g. rid#0.a#1
	 * gives top("rid", 0).sub("a", 1). A segment like a#1#2 fails the two-part assertion, and so
	 * does a#, because split drops the trailing empty part; a non-numeric repetition throws
	 * NumberFormatException. repetitionDelimiter goes to String.split, so it is read as a regular
	 * expression.
	 */
	@NonNull
	public static FieldId parse(@NonNull String id, @NonNull String repetitionDelimiter) {
		if (StringUtil.isNullOrBlank(id)) {
			throw new IllegalArgumentException(String.format("Field id \"%s\" is invalid", id));
		}
		// Ids in the older form with an A. or D. prefix are rewritten to the current authority or
		// document number prefix before splitting.
		var supportOldPrefixFormat = true;
		if (supportOldPrefixFormat) {
			Optional<String> authorityWithoutPrefix = StringUtil.removePrefixOpt(id, "A.");
			if (authorityWithoutPrefix.isPresent()) {
				id = FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX + authorityWithoutPrefix.get();
			}
			Optional<String> documentWithoutPrefix = StringUtil.removePrefixOpt(id, "D.");
			if (documentWithoutPrefix.isPresent()) {
				id = FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX + documentWithoutPrefix.get();
			}
		}
		FieldId res = null;
		// Escaped because String.split takes a regular expression.
		String[] splits = id.split(RegExpUtils.escape(DELIMITER));
		for (String split : splits) {
			String[] splitSplits = split.split(repetitionDelimiter);
			Assert.state(splitSplits.length == 2, "Field id \"" + id + "\" is invalid");
			String code = splitSplits[0];
			int repetition = Integer.parseInt(splitSplits[1]);
			if (res == null) {
				res = top(code, repetition);
			} else {
				res = res.sub(code, repetition);
			}
		}
		// res stays null only when the split yields no segments, as for an id made only of
		// delimiters.
		return Objects.requireNonNull(res, "Field id \"" + id + "\" is invalid");
	}

	@Override
	@JsonIgnore
	public String toString() {
		return value();
	}

	@JsonProperty(value = "value")
	public String value() {
		StringBuilder sb = new StringBuilder();
		if (hasParent()) {
			// The parent is appended through its own toString, so the result is the full dotted
			// path from the top field.
			sb.append(existingParent()).append(DELIMITER_CHAR);
		}
		sb.append(code).append(REPETITION_DELIMITER).append(repetition);
		return sb.toString();
	}

	/**
	 * @return <code>1</code> if top-field ({@link #LEVEL_TOPFIELD}), <code>2</code> if subfield
	 * ({@link #LEVEL_SUBFIELD}) or <code>3</code> if subsubfield ({@link #LEVEL_SUBSUBFIELD})
	 */
	@JsonIgnore
	public int getLevel() {
		if (isRoot()) {
			return LEVEL_TOPFIELD;
		} else if (existingParent().isRoot()) {
			return LEVEL_SUBFIELD;
		} else if (existingParent().existingParent().isRoot()) {
			return LEVEL_SUBSUBFIELD;
		} else {
			// A fourth level added through sub() is only detected here, not when the id is built.
			throw new IllegalStateException("Max %s nesting levels of fields are supported".formatted(LEVEL_SUBSUBFIELD));
		}
	}

	@JsonIgnore
	public boolean hasParent() {
		return parent != null;
	}

	@JsonIgnore
	public boolean isRoot() {
		return !hasParent();
	}

	@JsonIgnore
	@NonNull
	public FieldId existingParent() {
		return Objects.requireNonNull(parent, () -> "Cannot get a parent of root field id (%s)".formatted(this));
	}

	@JsonIgnore
	public boolean hasParent(@NonNull FieldId fieldId) {
		// Compares with the direct parent only, and throws on a root id because existingParent()
		// needs a parent.
		return existingParent().equals(fieldId);
	}

	/**
	 * Climbs one parent per call until the level matches. Asking for a level deeper than this id's
	 * own ends at the root, where the hasParent assertion fails.
	 */
	@JsonIgnore
	public FieldId getParentOfLevel(int desiredLevel) {
		Assert.state(desiredLevel >= LEVEL_RECORD + 1, () -> "Cannot access getParentOfLevel with desired level < %s".formatted(LEVEL_TOPFIELD));
		int currentLevel = getLevel();
		if (currentLevel == desiredLevel) {
			return this;
		} else {
			Assert.state(hasParent(), () -> "Desired level is > %s but this field id is root (has not a parent)".formatted(LEVEL_TOPFIELD));
			return existingParent().getParentOfLevel(desiredLevel);
		}
	}

	@JsonIgnore
	public FieldId getOfLevel(int desiredLevel) {
		if (desiredLevel == getLevel()) {
			return this;
		} else {
			return getParentOfLevel(desiredLevel);
		}
	}

	/**
	 * Returns the last level at which both ids have the same code and repetition, or 0 if the top
	 * fields differ. For example, d245#0.a#0 against d245#0.b#1 matches at level 1 and differs at
	 * level 2, giving 1.
	 */
	public int getGreatestCommonRootLevel(FieldId other) {
		for (int level = 1; level <= LEVEL_SUBSUBFIELD; level++) {
			FieldId parentOfLevel = getParentOfLevel(level);
			FieldId othersParentOfLevel = other.getParentOfLevel(level);
			if (!parentOfLevel.code.equals(othersParentOfLevel.code)
				|| parentOfLevel.repetition != othersParentOfLevel.repetition) {
				return level - 1;
			}
		}
		return LEVEL_SUBSUBFIELD;
	}

	/**
	 * Drops every repetition and rebuilds the same code path as a type id, starting from the root.
	 */
	@JsonIgnore
	public FieldTypeId toFieldTypeId() {
		if (isRoot()) {
			return FieldTypeId.top(code);
		} else {
			return existingParent().toFieldTypeId().sub(code);
		}
	}

	/**
	 * A subfield's group is built from its concrete parent id, repetitions included, plus its own
	 * type; a top field's group uses only its type.
	 */
	@JsonIgnore
	public FieldgroupId toFieldgroupId() {
		if (isRoot()) {
			return FieldgroupId.ofRoot(toFieldTypeId());
		} else {
			return FieldgroupId.ofSub(existingParent(), toFieldTypeId());
		}
	}

	@JsonIgnore
	public List<FieldId> getBottomUpParentChain() {
		// Nearest parent first, with this id excluded; the list is empty for a root.
		List<FieldId> parentChain = new ArrayList<>();
		for (FieldId curr = this.parent; curr != null; curr = curr.parent) {
			parentChain.add(curr);
		}
		return parentChain;
	}

	@JsonIgnore
	public List<FieldId> getTopDownParentChain() {
		return ListUtil.toReversed(getBottomUpParentChain());
	}

	@JsonIgnore
	public List<FieldId> asSegments() {
		return ListUtil.createNewListAppending(getTopDownParentChain(), this);
	}

	/**
	 * Remaps codes of this FieldId and all its parents
	 *
	 * @param codeRemapper function mapping source to target codes
	 * @return remapped field id
	 */
	@JsonIgnore
	public FieldId remapCodes(Function<String, String> codeRemapper) {
		// withCode keeps the old parent, which withParent then replaces with the remapped chain;
		// repetitions stay unchanged on every level.
		FieldId thisRemapped = withCode(codeRemapper.apply(this.code));
		if (parent == null) {
			return thisRemapped;
		} else {
			FieldId remappedParent = parent.remapCodes(codeRemapper);
			return thisRemapped.withParent(remappedParent);
		}
	}

	public FieldId withParent(@NonNull FieldId parent) {
		return new FieldId(parent, code, repetition);
	}

	public FieldId withIndex(int index) {
		return new FieldId(parent, code, index);
	}

	public FieldId withCode(String code) {
		return new FieldId(parent, code, repetition);
	}

	/**
	 * Returns field id with the same parent, given code and the first repetition
	 *
	 * @param code code of an equal-level sibling
	 * @return id of the first sibling field of given code
	 */
	public FieldId withFirstSiblingOf(String code) {
		return new FieldId(parent, code, 0);
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof FieldId) {
			FieldId fieldId = (FieldId) o;
			return code.equals(fieldId.code)
				&& repetition == fieldId.repetition && Objects.equals(parent, fieldId.parent);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = Objects.hashCode(parent);
		result = 31 * result + code.hashCode();
		result = 31 * result + repetition;
		return result;
	}

	/**
	 * Spring converters between an id and its value() string, with parse() for the reverse
	 * direction.
	 */
	public static class FieldIdToStringConverter implements Converter<FieldId, String> {
		@Override
		public String convert(@NonNull FieldId source) {
			return source.value();
		}
	}

	public static class StringToFieldIdConverter implements Converter<String, FieldId> {
		@Override
		public FieldId convert(@NonNull String string) {
			return parse(string);
		}
	}

}
