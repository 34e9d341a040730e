/*
 * Captures one viewable field's identity, codes, repetitions, type and link at construction and
 * exposes them through generated getters. Only raw and text can change afterwards, through modify,
 * which keeps text in step with raw while the two match. The group's list and stream views contain
 * just this one entry.
 */
package cz.sollania.portaro.record.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.NativeText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.LabeledRecordRef;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("deprecation")
@Getter
public class SingleValFieldGroup extends ValFieldGroup implements ViewableFieldable, Identified<Object> {

	@NonNull
	private final Object id;
	// hidden, should not be visible in the front end
	@JsonIgnore
	@NonNull
	private final FieldId fieldId;
	private final String parentCode;
	@NonNull
	private final String code;
	@NonNull
	private final Integer repetition;
	@Deprecated
	private final Integer fieldRepetition;
	// hidden
	@JsonIgnore
	private final @Nullable LabeledRecordRef recordLink;
	// not hidden
	private final boolean url;
	// hidden
	@JsonIgnore
	@NonNull
	private final FieldTypeId fieldTypeId;
	@NonNull
	private final Text fieldTypeText;
	// hidden
	@JsonIgnore
	private final @Nullable UUID recordId;
	// not hidden
	@NonNull
	private String raw;
	// not hidden
	@NonNull
	private Text text;

	public SingleValFieldGroup(@NonNull ViewableFieldContainer originalDetail, @NonNull ViewableField singleField) {
		super(originalDetail);
		this.id = singleField.getId();
		this.fieldId = singleField.getFieldId();
		// parentCode is null for a top-level field type and holds the parent type's code for a
		// nested one.
		this.parentCode = singleField.getFieldTypeId().hasParent() ? singleField.getFieldTypeId().existingParent().getCode() : null;
		this.code = singleField.getCode();
		this.repetition = singleField.getRepetition();
		this.fieldRepetition = singleField.getFieldRepetition();
		this.recordLink = singleField.getRecordLink();
		this.url = singleField.isUrl();
		this.fieldTypeId = singleField.getFieldTypeId();
		this.fieldTypeText = singleField.getFieldTypeText();
		this.recordId = singleField.getRecordId();

		// raw is forced non-null so that isEmpty and modify can use it without a null check.
		this.raw = StringUtil.notNullString(singleField.getRaw());
		this.text = singleField.getText();
	}

	@Override
	public List<SingleValFieldGroup> getAll() {
		return List.of(this);
	}

	@Override
	protected Stream<SingleValFieldGroup> stream() {
		return Stream.of(this);
	}

	@Override
	public boolean isEmpty() {
		// Emptiness depends only on raw; a non-empty text does not count.
		return raw.isEmpty();
	}

	@Override
	@JsonIgnore
	@NonNull
	public FieldTypeId fieldTypeId() {
		// Always throws IllegalStateException; the field itself stays readable through the Lombok
		// getter getFieldTypeId.
		throw new IllegalStateException("Method fieldTypeId is deprecated in template engine");
	}

	@Override
	@JsonIgnore
	@NonNull
	public FieldType<?> getType() {
		// Also always throws, because only the type's id and text are held here, not a type
		// object.
		throw new IllegalStateException("Method getType is forbidden to use in template engine");
	}

	public void modify(String newRaw) {
		// Text is modified too, but only while it still equals the raw value.

		String textString = text instanceof NativeText ? ((NativeText) text).value() : text.toString();

		// NativeText is compared by its value and other texts by toString, against the old raw, so
		// raw must be replaced afterwards. For example, raw "abc" with native text "abc" and
		// modify("xyz") sets both to "xyz", while a text that differs from raw stays unchanged.
		if (ObjectUtil.nullSafeEquals(textString, raw)) {
			this.text = Texts.ofNativeOrEmpty(newRaw);
		}

		// modify raw string
		this.raw = StringUtil.notNullString(newRaw);
	}
}
