/*
 * Holds the outcome of fetching cover and table-of-contents data from obalkyknih.cz for one linked
 * record, keyed by `recordId`. The two `updateWithMetadata` overloads return new copies filled
 * from document or authority metadata and always set the state to OK. `State` pairs each
 * processing outcome with a short code. `CODEBOOK` turns a stored code back into a `State`, and
 * `getId` turns a `State` into the code saved in the entity's `Short` column.
 */
package cz.sollania.portaro.ext.obalkyknih.db;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.ext.obalkyknih.metadata.AuthorityMetadata;
import cz.sollania.portaro.ext.obalkyknih.metadata.DocumentMetadata;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Záznam k explicitnímu stahování přebalů
 */
@With
public record Obalkyknih(

	/**
	 * Id propojeného záznamu
	 */
	@NonNull
	UUID recordId,

	/**
	 * čas nalezení
	 */
	@Nullable
	Instant lastSearchDate,

	/**
	 * stav zpracování
	 */
	@NonNull
	State state,

	/**
	 * citace
	 */
	@Nullable
	String reference,

	/**
	 * URL obalu
	 */
	@Nullable
	String coverUrl,

	/**
	 * id obalu
	 */
	@Nullable
	Long coverId,

	/**
	 * URL zpětného odkazu
	 */
	@Nullable
	String backlinkUrl,

	/**
	 * URL na TOC v PDF
	 */
	@Nullable
	String tocPdfUrl,

	/**
	 * TOC jako text
	 */
	@Nullable
	String toc,

	/**
	 * bookId
	 */
	@Nullable
	String bookId

) implements IdentifiedRecord<UUID> {

	@Override
	public UUID id() {
		return recordId;
	}

	/**
	 * Equality and hash use only `recordId`. Two instances for the same record are therefore equal
	 * even when their state, URLs or TOC differ.
	 */
	@Override
	public int hashCode() {
		return recordId.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		return this == o || o instanceof Obalkyknih other && recordId.equals(other.recordId);
	}

	/**
	 * Vygeneruje nový objekt na základě metadat
	 */
	public Obalkyknih updateWithMetadata(DocumentMetadata metadata) {
		// Copies the reference, cover URL, backlink, TOC PDF URL, cleaned TOC text and bookId from
		// the metadata as they are, so a null there clears the old value. It keeps `recordId`,
		// `lastSearchDate` and `coverId`.
		return new Obalkyknih(
			recordId, lastSearchDate, State.OK,
			metadata.iso690Reference(), metadata.coverUrl(), coverId,
			metadata.backlinkUrl(), metadata.tocPdfUrl(), cleanupTocFulltext(metadata.tocFulltext()), metadata.bookId()
		);
	}

	/**
	 * Vygeneruje nový objekt na základě metadat od autorit
	 */
	public Obalkyknih updateWithMetadata(AuthorityMetadata metadata) {
		// Authority metadata supplies only the cover URL and backlink. The reference, TOC fields
		// and bookId keep their current values.
		return new Obalkyknih(
			recordId, lastSearchDate, State.OK,
			reference, metadata.coverUrl(), coverId,
			metadata.backlinkUrl(), tocPdfUrl, toc, bookId
		);
	}

	// odstraní nulové znaky z textu obsahu
	private static @Nullable String cleanupTocFulltext(@Nullable String tocFulltext) {
		if (tocFulltext == null) {
			return null;
		}
		// The pattern is a literal NUL character, so every NUL is removed; for example "a\0b"
		// becomes "ab".
		return tocFulltext.replaceAll("\0", "");
	}

	/**
	 * Stavy stahování
	 */
	public enum State implements Identified<Short> {

		/**
		 * These codes are what the converter writes to the `vysledek` column and what `mapRow`
		 * looks up. Renumbering them changes how rows that are already stored are read.
		 */
		OK((short) 0),
		ERROR((short) 1),
		PRIORITY_FLAG((short) 2),
		NO_METADATA((short) 3),
		SKIPPED((short) 4);

		public static final Codebook<State, Short> CODEBOOK = StaticCodebook.ofIdentified(values());

		public final Short id;

		@ConstructorProperties("id")
		State(final Short id) {
			this.id = id;
		}

		@Override
		public Short getId() {
			return id;
		}
	}
}
