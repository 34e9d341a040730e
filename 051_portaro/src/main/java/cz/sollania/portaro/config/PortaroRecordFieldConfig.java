/*
 * Builds two lookup maps keyed by field type id, each returned as a Spring bean. The first maps an
 * id to a function of fond and field type that either yields an editable single-value field type
 * (hidden or always visible) or an empty Optional when that field does not apply to the fond. The
 * second maps an id to a batch loader that turns a set of record-id/fond pairs into a scalar value
 * per pair. The two leader ids appear only in the first map; the other six ids appear in both.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.record.InternalRecordLoader;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.UnknownFieldTypeFactory;
import cz.sollania.portaro.record.detail.binding.FondBoundFieldsLoader;
import cz.sollania.portaro.record.detail.binding.KindedIdBoundFieldsLoader;
import cz.sollania.portaro.record.detail.binding.NativeNameBoundFieldsLoader;
import cz.sollania.portaro.record.detail.binding.RecordIdBoundFieldsLoader;
import cz.sollania.portaro.record.detail.binding.UserBoundFieldsLoader;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.User;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.record.detail.FieldTypes.*;
import static lombok.AccessLevel.PRIVATE;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class PortaroRecordFieldConfig {
	/**
	 * Used only by the user binding loader below.
	 */
	@NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	/**
	 * Shared by both kinded-id binding loaders; they differ only in the boolean flag they receive.
	 */
	@NonNull InternalRecordLoader internalRecordAllByIdsLoader;
	/**
	 * Each editable type below gets its subfield types converter from this factory, created afresh
	 * for the fond being edited.
	 */
	@NonNull UnknownFieldTypeFactory unknownFieldTypeFactory;


	/**
	 * An empty Optional excludes the field type for that fond; an id missing from the map makes
	 * Map.get return null, so callers see these two cases differently.
	 */
	@Bean
	public Map<FieldTypeId, BiFunction<Fond, FieldType, Optional<EditableFieldType<?>>>> customEditableFieldTypes() {
		// Map.of gives an immutable map and throws at startup if a key repeats or any key or value
		// is null, so each of the eight ids must be distinct.
		return Map.of(
				DOCUMENT_LEADER_FIELD_TYPE_ID, (fond, fieldType) -> fond.isOfAuthority()
						? Optional.empty()
						: Optional.of(EditableFieldType.ofHiddenSingle(
								fieldType,
								fond,
								unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond))),
				AUTHORITY_LEADER_FIELD_TYPE_ID, (fond, fieldType) -> fond.isOfDocument()
						? Optional.empty()
						: Optional.of(EditableFieldType.ofHiddenSingle(
								fieldType,
								fond,
								unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond))),
				FOND_FIELD_TYPE_ID, (fond, fieldType) -> Optional.of(EditableFieldType.ofAlwaysVisibleSingle(
						fieldType,
						fond,
						unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond))),
				NATIVE_NAME_FIELD_TYPE_ID, (fond, fieldType) -> Optional.of(EditableFieldType.ofHiddenSingle(
						fieldType,
						fond,
						unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond))),
				USER_FIELD_TYPE_ID, (fond, fieldType) -> {
					// Writing the literal first keeps a null binding from throwing; a fond whose
					// binding is null or anything but "user" gets no user field.
					if (!"user".equals(fond.getBinding())) {
						return Optional.empty();
					}

					// Only user-bound fonds reach this point, and for them the field is always
					// visible rather than hidden.
					return Optional.of(EditableFieldType.ofAlwaysVisibleSingle(
							fieldType,
							fond,
							unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)));
				},
				RECORD_ID_FIELD_TYPE_ID, (fond, fieldType) -> Optional.of(EditableFieldType.ofHiddenSingle(
						fieldType,
						fond,
						unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond))),
				DOCUMENT_KINDED_ID_FIELD_TYPE_ID, (fond, fieldType) -> {
					// Example: an authority fond gets no document kinded id, while a fond that is
					// neither authority nor document still gets one, since only isOfAuthority is
					// checked.
					if (fond.isOfAuthority()) {
						return Optional.empty();
					}

					return Optional.of(EditableFieldType.ofHiddenSingle(
							fieldType,
							fond,
							unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)));
				},
				AUTHORITY_KINDED_ID_FIELD_TYPE_ID, (fond, fieldType) -> {
					// Mirror of the document case: only document fonds are excluded, matching the
					// authority leader rule above.
					if (fond.isOfDocument()) {
						return Optional.empty();
					}

					return Optional.of(EditableFieldType.ofHiddenSingle(
							fieldType,
							fond,
							unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)));
				});
	}

	/**
	 * Each loader answers a whole set of pairs in one call and returns a value keyed by each pair.
	 */
	@Bean
	public Map<
			FieldTypeId,
			Function<
					Set<RecordIdFondPair>,
					Map<RecordIdFondPair, ? extends ScalarFieldValue<?, ?>>
			>
	> bindingLoaders() {
		// The two kinded-id loaders share one record loader and differ only in the flag, true for
		// the document id and false for the authority id.
		return Map.of(
				FOND_FIELD_TYPE_ID, new FondBoundFieldsLoader(),
				NATIVE_NAME_FIELD_TYPE_ID, new NativeNameBoundFieldsLoader(),
				USER_FIELD_TYPE_ID, new UserBoundFieldsLoader(userSearchLoader),
				RECORD_ID_FIELD_TYPE_ID, new RecordIdBoundFieldsLoader(),
				DOCUMENT_KINDED_ID_FIELD_TYPE_ID, new KindedIdBoundFieldsLoader(internalRecordAllByIdsLoader, true),
				AUTHORITY_KINDED_ID_FIELD_TYPE_ID, new KindedIdBoundFieldsLoader(internalRecordAllByIdsLoader, false)
		);
	}
}
