package cz.sollania.portaro.record;

import com.fasterxml.jackson.annotation.JsonView;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.json.JsonRecordDetailView;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Interface pro obecný záznam.
 * Je poté implementován konkrétním typem záznamu.
 */
public interface Record extends Serializable, KindedIdRecordDescriptor {

	static final String TYPE_DOCUMENT = "document";
	static final String TYPE_AUTHORITY = "authority";
	
	/**
	 * Length limits for record key values; the flat primary name limit is the shorter, 100 against
	 * 250.
	 */
	public static final int RECORD_KEY_FLAT_PRIMARY_NAME_VAL_MAX_LENGTH = 100;
	
	public static final int RECORD_KEY_VAL_MAX_LENGTH = 250;
	
	/**
	 * ID záznamu.
	 * @return technické ID
	 */
	public UUID getId();

	/**
	 * ID záznamu.
	 * @param id technické ID
	 */
	public void setId(UUID id);

	/**
	 * The kinded id may be null, as getKindedId is nullable.
	 */
	public void setKindedId(Integer id);

	/**
	 * "Viditelné" ID.
	 * @return viditelné ID
	 */
	@Nullable
	public Integer getKindedId();

	/**
	 * Typ záznamu
	 * @return typ záznamu
	 */
	@NonNull
	public String getType();

	/**
	 * Libovolné pojmenování záznamu
	 * @param name název
	 */
	public void setName(String name);

	/**
	 * Detailní MARC-like kaskádovitý obsah.
	 * @return class popisující detailní obsah záznamu
	 */
	public FieldContainer<Field<?, ?>> getDetail();

	/**
	 * Nastavení detilaního obsahu
	 *
	 * @param detail detailní kaskádovitý obsah
	 */
	void setDetail(FieldContainer<Field<?, ?>> detail);

	/**
	 * Fond do kterého spadá a vůči kterému jsou odvíjena práva k záznamu.
	 * @return fond
	 */
	@NonNull
	public Fond getFond();

	public void setFond(Fond fond);

	public RecordStatus getStatus();

	public void setStatus(RecordStatus status);

	/**
	 * @return `true` pro vzdálené/externí záznamy, `false` pro lokální záznamy.
	 */
	boolean isExternal();

	boolean isActive();
	void setActive(boolean active);

	public boolean isDeleted();

	void setDeleted(boolean deleted);

	public boolean isValid();
	public void setValid(boolean valid);

	@JsonView(JsonRecordDetailView.class)
	List<? extends Field<?, ?>> getFields();
	List<Field<?, ?>> getFields(String fieldNumber);
	/**
	 * Looks up one field by its number and repetition index.
	 */
	Field<?, ?> getField(String fieldNumber, int repetition);
	Optional<Field<?, ?>> getField(FieldId id);
	Optional<? extends Field<?, ?>> getSubfield(FieldId id);

	ValFieldGroup query(String q);

	static <R extends Record> R getByRecordId(@NonNull Collection<R> records, @NonNull UUID id) {
		// Throws when no record in the collection has the id; the first match wins if several do.
		return ListUtil.getFirstMatchingOrThrow(records, r -> r.getId().equals(id), Record.class, "record uuid %s".formatted(id));
	}

	static List<UUID> getListOfUuids(@NonNull Collection<? extends Record> records) {
		// UUIDs are returned in the iteration order of the collection.
		return ListUtil.convert(records, Record::getId);
    }
}
