/*
 * JPA entity mapping the `obalkyknih` table, one row per linked record, with `record_id` as the
 * primary key. It mirrors the `Obalkyknih` record field by field, except that the state is kept as
 * its raw `Short` code in `vysledek`. The public all-args constructor is used by the converter,
 * and the protected no-args constructor serves JPA. Equality and hash use only `recordId`, because
 * it is the only field marked for inclusion.
 */
package cz.sollania.portaro.ext.obalkyknih.db;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.annotation.Nullable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Entita tabulky obalkyknih
 */
@Entity
@Table(name = "obalkyknih")
@FieldDefaults(makeFinal = false, level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ObalkyknihEntity implements Identified<UUID> {

	/**
	 * Id propojeného záznamu
	 */
	@Id
	@Column(name = "record_id")
	@NonNull
	@EqualsAndHashCode.Include
	UUID recordId;

	/**
	 * čas nalezení
	 */
	@Column(name = "cas_hledani")
	@Nullable
	Instant lastSearchDate;

	/**
	 * stav zpracování
	 */
	@Column(name = "vysledek")
	@NonNull
	Short state;

	/**
	 * citace
	 */
	@Column(name = "citace")
	@Nullable
	String reference;

	/**
	 * URL obalu
	 */
	@Column(name = "url_cover")
	@Nullable
	String coverUrl;

	/**
	 * id obalu
	 */
	@Column(name = "fk_fulltext")
	@Nullable
	Long coverId;

	/**
	 * URL zpětného odkazu
	 */
	@Column(name = "url_backlink")
	@Nullable
	String backlinkUrl;

	/**
	 * URL na TOC v PDF
	 */
	@Column(name = "url_toc_pdf")
	@Nullable
	String tocPdfUrl;

	/**
	 * TOC v textovém formátu
	 */
	@Column(name = "toc")
	@Nullable
	String toc;

	/**
	 * id knihy
	 */
	@Column(name = "book_id")
	@Nullable
	String bookId;

	/**
	 * Returns the primary key, so the entity's identity matches the domain record's `id()`.
	 */
	@Override
	public UUID getId() {
		return recordId;
	}
}
