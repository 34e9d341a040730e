/*
 * Mutable field node in a record tree that holds an optional value, two indicators and an ordered
 * list of subfields, and knows the container it sits in. Repetition, emptiness and text are
 * derived from the value first and then from the subfields, recursively. Adding a subfield may
 * reorder the list to keep complex authority subfields grouped.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;
import cz.sollania.portaro.record.detail.value.RecordFieldValueHolder;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class GenericField<TYPE extends FieldType, PARENT extends FieldContainer<Field<?, ?>>>
        implements Field<TYPE, Field<?, ?>> {

    @Getter
    @NonNull
    private final UUID id;

	@JsonIgnore
	@Getter
	@NonNull
	private final String kind;

	@Getter
	@JsonIgnore
	@NonNull
	private final TYPE type;

	@Getter
	@JsonIgnore
	@NonNull
	protected final PARENT parent;

    @Nullable
	FieldValueHolder value;

	@Getter
    @Nullable
	Indicator ind1;

	@Getter
    @Nullable
	Indicator ind2;

	@Getter
    @NonNull
	final List<Field<?, ?>> fields;

	/**
	 * Position among same-coded siblings, e.g. parent fields [700 x, 245, 700 y] give 1 for y;
	 * throws if this field is not in the parent's list.
	 */
	@Override
	public int getRepetition() {
		int index = 0;
		for (var subfield : parent.getFields())
			if (subfield.getCode().equals(getCode())) {
				if (subfield.equals(this))
					return index;
				else
					index++;
			}
		throw new IllegalStateException(String.format("This field (%s) is not in parent field", getTypeId()));
	}

	@JsonIgnore
	@Override
	public @Nullable FieldValueHolder getValueHolder() {
		return value;
	}

    /**
     * Returns whether anything changed, so storing an equal value again reports false and leaves
     * the old instance in place.
     */
    @Override
    public boolean setValue(@NonNull FieldValueHolder value) {
        if (this.value != null && this.value.equals(value))
            return false;
        this.value = value;
        return true;
    }

    @Override
    public boolean deleteValue() {
        if (this.value != null) {
            this.value = null;
            return true;
        }
        return false;
    }

	/**
	 * Empty only if it has no value and every subfield is empty too, checked recursively; a field
	 * with no subfields and no value is empty.
	 */
	@Override
	public boolean isEmpty() {
		return value == null && fields.stream().allMatch(Field::isEmpty);
	}

	/**
	 * The own value's text wins; otherwise the texts of non-empty subfields are joined with
	 * spaces, and with neither the result is an empty text.
	 */
	@Override
    @NonNull
	public Text getText() {
		if (value != null)
			return value.text();
		if (!fields.isEmpty()) {
			final var subfieldTexts = fields.stream().filter(sf -> !sf.isEmpty()).map(Labeled::getText).toList();
			return MultiText.ofTexts(subfieldTexts).withSpaceDelimiter();
		}
		return Texts.ofEmpty();
	}

	@Deprecated
	public int getAuthorityId() {
		if (isOfRecord()) {
			return ((RecordFieldValueHolder) value).value().kindedId();
		}
		return 0;
	}

	@Override
	public boolean isUrl() {
        final var raw = getRaw();
		if (raw != null) {
            final var lowerCasedValue = raw.toLowerCase();
			return lowerCasedValue.startsWith("http://") || lowerCasedValue.startsWith("https://") || lowerCasedValue.startsWith("www.");
		}
		return false;
	}

    /**
     * Compares only kind, raw value and subfields pairwise in list order; ids, types and
     * indicators are not compared, so order matters.
     */
    @Override
    public boolean hasSameValue(Field<?, ?> field) {
        if (!Objects.equals(this.getKind(), field.getKind())) return false;
        if (!Objects.equals(this.getRaw(), field.getRaw())) return false;
        if (this.fields.size() != field.getFields().size()) return false;
        for (int i = 0; i < this.fields.size(); i++) {
            if (!this.fields.get(i).hasSameValue(field.getFields().get(i))) return false;
        }
        return true;
    }

    @Override
    public FieldContainer<Field<?, ?>> add(Field<?, ?> subfield) {
        fields.add(subfield);
        // keeps complex (authority) subfields together: the added one is moved right behind the last preceding complex subfield
        if (fields.size() > 2 && subfield.getType().isComplexAuthorityType()) {
            int lastComplexSubfieldIndex = 0;
            for (int i = 0; i < fields.size() - 1; i++) {
                final var sf = fields.get(i);
                if (sf != subfield && sf.getType().isComplexAuthorityType()) {
                    lastComplexSubfieldIndex = i;
                }
            }
            int desiredIndex = lastComplexSubfieldIndex + 1;
            int currentIndex;
            while ((currentIndex = fields.lastIndexOf(subfield)) > desiredIndex) {
                Collections.swap(fields, currentIndex - 1, currentIndex);
            }
        }
        return this;
    }

    /**
     * A null indicator is stored as the empty indicator for position 1, never as null.
     */
    @Override
	public void setInd1(Indicator ind) {
		this.ind1 = ind == null ? Indicator.getEmpty(1, false) : ind;
	}

	@Override
    public void setInd2(final Indicator ind) {
		this.ind2 = ind == null ? Indicator.getEmpty(2, false) : ind;
	}

	@Override
	public String toString() {
		String s = getId() + " " + getType();
		s += " [";
		if (getRaw() != null)
			s += getRaw();
		else if (!fields.isEmpty())
			s += fields.size() + " subfields";
		else
			s += "<EMPTY>";
		s += "]";
		return s;
	}

    /**
     * The hash depends only on the id, so it stays stable when the value, indicators or subfields
     * change.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 79 * hash + this.getId().hashCode();
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        return Field.equals(this, obj);
    }
}
