/*
 * Holds one fond's settings as an immutable value, built from a FondEntity by FondFromDtoConverter
 * or by the testing factories, and offers static helpers that pick or filter fonds by kind,
 * including filtering by request parameters. Kind is a single flag: a fond is a document fond
 * exactly when it is not an authority fond. Equality rests on the id alone.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Enablable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.OrderedNamedLabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.search.MapBackedParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class Fond extends OrderedNamedLabeledIdentified<Integer> implements Identified<Integer>, Serializable, LabeledIdentified<Integer>, Enablable {

	/**
	 * By FondResolver's ranges, 21 falls among document ids and 61 among authority ids.
	 */
	public static final int DESIDERATA_FOND_ID = 21;
	public static final int SUPPLIER_AUTHORITY_FOND_ID = 61;
	private final boolean ofAuthority;
	private final boolean enabled;
	private final boolean editable;
	private final boolean periodical;
	@NonNull
	private final Integer webStyleId;
	private final Integer z39Typ;
	private final String documentCategories;
	private final String documentTypes;
	private final boolean withExemplars;
	private final String recordType;
	private final String bibliographicLevel;
	private final boolean forSourceDocument;

	public Fond(Integer id, String name, Integer order, boolean ofAuthority, boolean enabled, boolean editable,
			boolean periodical, @NonNull Integer webStyleId, Integer z39Typ, String documentCategories, String documentTypes,
			boolean withExemplars, String recordType, String bibliographicLevel, boolean forSourceDocument) {
		super(id, name, order);
		this.ofAuthority = ofAuthority;
		this.enabled = enabled;
		this.editable = editable;
		this.periodical = periodical;
		this.webStyleId = webStyleId;
		this.z39Typ = z39Typ;
		this.documentCategories = documentCategories;
		this.documentTypes = documentTypes;
		this.withExemplars = withExemplars;
		this.recordType = recordType;
		this.bibliographicLevel = bibliographicLevel;
		this.forSourceDocument = forSourceDocument;
	}

	/**
	 * Testing factories reuse one number for id, order and web style; Person (31) is an authority
	 * fond, while Perio (3) and Monography (1) are document fonds with exemplars.
	 */
	public static Fond testingPerson() {
		return new Fond(31, "Person", 31, true, true, true, false, 31, null, null, null, false, null, null, false);
	}

	public static Fond testingPerio() {
		return new Fond(3, "Perio", 3, false, true, true, true, 3, null, null, null, true, null, null, false);
	}

	public static Fond testingMonography() {
		return new Fond(1, "Monography", 1, false, true, true, false, 1, null, null, null, true, null, null, false);
	}

	public boolean isOfDocument() {
		return !ofAuthority;
	}

	@Override
	public Text getText() {
		// Localized text is built from the name together with the table and column codes and this
		// fond's id.
		return Texts.ofColumnMessageCodedOrNative(getName(), "DEF_FOND", "NAZEV", getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof Fond other) {
			// Two fonds are equal when their ids match, including when both are null; name and
			// flags are ignored.
			return getId() == null ? other.getId() == null : getId().equals(other.getId());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("Fond #%s (%s)", getId(), getName());
	}

	/**
	 * Returns the first document fond in the collection's iteration order, or empty if there is
	 * none.
	 */
	public static Optional<Fond> getFirstDocumentFond(Collection<Fond> fonds) {
		return fonds.stream().filter(Fond::isOfDocument).findFirst();
	}

	public static List<Fond> filterDocumentFonds(List<Fond> fonds) {
		return ListUtil.filter(fonds, Fond::isOfDocument);
	}

	public static Optional<Fond> getFirstAuthorityFond(Collection<Fond> fonds) {
		return fonds.stream().filter(Fond::isOfAuthority).findFirst();
	}

	public static List<Fond> filterAuthorityFonds(List<Fond> fonds) {
		return ListUtil.filter(fonds, Fond::isOfAuthority);
	}

	/**
	 * Starts from all fonds, then narrows by the explicit fond list and by the requested kinds,
	 * each only when that parameter is present. For example, fonds 1, 3 and 31 with kind
	 * [document] give 1 and 3, while a kind list naming neither document nor authority leaves an
	 * empty result.
	 */
	public static List<Fond> filterFondsByParams(List<Fond> allFonds, MapBackedParams params, JavatypedDatatypedProperty<List<Fond>> fondParam, JavatypedDatatypedProperty<List<String>> kindParam) {
		// With neither parameter present, the caller gets this copy rather than allFonds itself.
		List<Fond> result = new ArrayList<>(allFonds);
		if (params.has(fondParam)) {
			result = ListUtil.intersection(params.get(fondParam), result);
		}
		if (params.has(kindParam)) {
			List<Fond> fondsByKind = new ArrayList<>();
			if (params.get(kindParam).contains("document")) {
				// Kinds are filtered from allFonds, not from result; the intersection below
				// applies the earlier fond narrowing.
				fondsByKind.addAll(filterDocumentFonds(allFonds));
			}
			if (params.get(kindParam).contains("authority")) {
				fondsByKind.addAll(filterAuthorityFonds(allFonds));
			}
			result = ListUtil.intersection(fondsByKind, result);
		}
		return result;
	}

}
