/*
 * Supplies the fixed data for a field 008 edit form: the document type list, labels for character
 * positions 18 to 34 for each document type, and the allowed codes for publication status, record
 * modification and cataloging source. Every table is a hard-coded list of raw strings. The static
 * getters parse these strings by fixed character offsets on each call, so the entry formats
 * matter. Document types read as a two-letter code, ' = ', then a name; code lists read as one
 * character, ' = ', then a description. Each label list is read alongside a position list at the
 * same index, and a zero position gives that label a false flag.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * All seven label lists and their seven position lists hold 17 entries each. createLabelEntities
 * reads a position for every label index, so adding a label without a matching position would
 * throw IndexOutOfBoundsException.
 */
public class Field008EditFormData {

	
	/**
	 * Typy dokumentů
	 */
	private static final List<String> documentTypeLabels = List.of(
			"BK = Knihy",
			"CF = Počítačové soubory",
			"MP = Mapy",
			"MU = Hudba",
			"CR = Pokračující zdroje",
			"VM = Vizuální dokumenty",
			"MX = Smíšené dokumenty"
	);

	/**
	 * Popisky pro knihy (1=BK)
	 */
	private static final List<String> bkLabels = List.of(
			"18 Ilustrace",
			"19 Ilustrace",
			"20 Ilustrace",
			"21 Ilustrace",
			"22 Uživatelské určení",
			"23 Forma popisné jednotky",
			"24 Povaha obsahu",
			"25 Povaha obsahu",
			"26 Povaha obsahu",
			"27 Povaha obsahu",
			"28 Vládní publikace",
			"29 Publikace z konference",
			"30 Jubilejní sborník",
			"31 Rejstřík",
			"32",
			"33 Literární forma",
			"34 Biografie"
	);
	/**
	 * Pozice v r. 008 (1=BK)
	 */
	private static final List<Integer> bkPositions = List.of(
			18,
			18,
			18,
			18,
			22,
			23,
			24,
			24,
			24,
			24,
			28,
			29,
			30,
			31,
			0,
			33,
			34
	);

	/**
	 * Popisky pro počítačové soubory (1=CF)
	 */
	private static final List<String> cfLabels = List.of(
			"18",
			"19",
			"20",
			"21",
			"22 Uživatelské určení",
			"23 Forma popisné jednotky",
			"24",
			"25",
			"26 Typ počítačového souboru",
			"27",
			"28 Vládní publikace",
			"29",
			"30",
			"31",
			"32",
			"33",
			"34"
	);
	/**
	 * Pozice v r. 008 (1=CF)
	 */
	private static final List<Integer> cfPositions = List.of(
			0,
			0,
			0,
			0,
			22,
			23,
			0,
			0,
			26,
			0,
			28,
			0,
			0,
			0,
			0,
			0,
			0
	);

	/**
	 * Popisky pro mapy (1=MP)
	 */
	private static final List<String> mpLabels = List.of(
			"18 Reliéf",
			"19 Reliéf",
			"20 Reliéf",
			"21 Reliéf",
			"22-23 Zobrazení",
			"",
			"24",
			"25 Typ kartografického dokumentu",
			"26",
			"27",
			"28 Vládní publikace",
			"29 Forma popisné jednotky",
			"30",
			"31 Rejstřík",
			"32",
			"33 Speciální formát",
			"34 Speciální formát"
	);
	/**
	 * Pozice v r. 008 (1=MP)
	 */
	private static final List<Integer> mpPositions = List.of(
			18,
			18,
			18,
			18,
			22,
			0,
			0,
			25,
			0,
			0,
			28,
			29,
			0,
			31,
			0,
			33,
			33
	);

	/**
	 * Popisky pro hudební dokumenty (1=MU)
	 */
	private static final List<String> muLabels = List.of(
			"18-19 Forma skladby",
			"",
			"20 Formát hudebniny",
			"21 Hudební hlasy",
			"22 Uživatelské určení",
			"23 Forma popisné jednotky",
			"24 Doprovodný materiál",
			"25 Doprovodný materiál",
			"26 Doprovodný materiál",
			"27 Doprovodný materiál",
			"28 Doprovodný materiál",
			"29 Doprovodný materiál",
			"30 Literární text pro zvukové záznamy",
			"31 Literární text pro zvukové záznamy",
			"32",
			"33 Transpozice a aranžmá",
			"34"
	);
	/**
	 * Pozice v r. 008 (1=MU)
	 */
	private static final List<Integer> muPositions = List.of(
			18,
			0,
			20,
			21,
			22,
			23,
			24,
			24,
			24,
			24,
			24,
			24,
			30,
			30,
			0,
			33,
			0
	);

	/**
	 * Popisky pro průběžné zdroje (1=CR)
	 */
	private static final List<String> crLabels = List.of(
			"18 Periodicita",
			"19 Pravidelnost",
			"20 Středisko ISSN",
			"21 Typ pokračujícího zdroje",
			"22 Forma původní popis.jednotky",
			"23 Forma popisné jednotky",
			"24 Povaha celého díla",
			"25 Povaha obsahu",
			"26 Povaha obsahu",
			"27 Povaha obsahu",
			"28 Vládní publikace",
			"29 Publikace z konference",
			"30",
			"31",
			"32",
			"33 Původní abeceda",
			"34 Konvence tvorby záznamu"
	);
	/**
	 * Pozice v r. 008 (1=CR)
	 */
	private static final List<Integer> crPositions = List.of(
			18,
			19,
			20,
			21,
			22,
			23,
			24,
			25,
			25,
			25,
			28,
			29,
			0,
			0,
			0,
			33,
			34
	);

	/**
	 * Popisky pro vizuální dokumenty (1=VM)
	 */
	private static final List<String> vmLabels = List.of(
			"18",
			"19",
			"20",
			"21",
			"22 Uživatelské určení",
			"23",
			"24",
			"25",
			"26",
			"27",
			"28 Vládní publikace",
			"29 Forma popisné jednotky",
			"30",
			"31",
			"32",
			"33 Typ vizuálního dokumentu",
			"34 Technika"
	);
	/**
	 * Pozice v r. 008 (1=VM)
	 */
	private static final List<Integer> vmPositions = List.of(
			0,
			0,
			0,
			0,
			22,
			0,
			0,
			0,
			0,
			0,
			28,
			29,
			0,
			0,
			0,
			33,
			34
	);

	/**
	 * Popisky pro smíšené dokumenty (1=MX)
	 */
	private static final List<String> mxLabels = List.of(
			"18",
			"19",
			"20",
			"21",
			"22",
			"23 Forma popisné jednotky",
			"24",
			"25",
			"26",
			"27",
			"28",
			"29",
			"30",
			"31",
			"32",
			"33",
			"34"
	);
	/**
	 * Pozice v r. 008 (1=MX)
	 */
	private static final List<Integer> mxPositions = List.of(
			0,
			0,
			0,
			0,
			0,
			23,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0
	);
	/**
	 * Status publikování
	 */
	private static final List<String> publicationStatus = List.of(
			"b = data neuvedena",
			"| = kód se neuvádí",
			"e = podrobné datum",
			"s = jedno známé(pravděpodobné) datum",
			"i = data zahrnuta ve sbírce",
			"k = data většiny sbírky",
			"m = složená data",
			"p = datum distribuce",
			"r = datum reprintu",
			"t = datum vydání a datum copyrightu",
			"n = neznámá data",
			"q = nejisté datum",
			"u = status neznámý",
			"c = průběžně vycházející",
			"d = nevycházející"
	);

	/**
	 * Modifikace záznamu
	 */
	private static final List<String> modifiedRecord = List.of(
			"| = Kód se neuvádí",
			"o = Plně v latince",
			"# = Nemodifikován",
			"d = Vynechán podrobný popis",
			"r = Plně v latince-Tisk v nelatince",
			"s = zkrácený",
			"x = vynechané znaky"
	);

	/**
	 * Zdroj katalogizace
	 */
	private static final List<String> catalogingSource = List.of(
			"| = kód se neuvádí",
			"# = Národní bibliograf.agentura",
			"c = program kooper. katalogizace",
			"d = jiný zdroj",
			"u = není znám"
	);
	
	public static List<Field008DocumentTypeEntity> getDocumentTypeEntities() {
		// Builds one entity per document type, using its index as the id, the text before offset 2
		// as the code and the text from offset 5 as the name; for example 'MU = Hudba' yields
		// index 3, code 'MU' and name 'Hudba'.
		return IntStream.range(0, documentTypeLabels.size())
				.mapToObj(index -> new Field008DocumentTypeEntity(
						index,
						documentTypeLabels.get(index).substring(0, 2),
						documentTypeLabels.get(index).substring(5)
				))
				.collect(Collectors.toList());
	}
	
	/**
	 * Concatenates the label entities of all seven document types in a fixed order, giving 7 × 17
	 * = 119 entries in which each type repeats positions 18 to 34; only the type code passed here
	 * tells the repeated positions apart.
	 */
	public static List<Field008LabelEntity> getLabelEntities() {
		List<Field008LabelEntity> labelEntities = new ArrayList<>();
		
		labelEntities.addAll(createLabelEntities("BK", bkLabels, bkPositions));
		labelEntities.addAll(createLabelEntities("CF", cfLabels, cfPositions));
		labelEntities.addAll(createLabelEntities("MP", mpLabels, mpPositions));
		labelEntities.addAll(createLabelEntities("MU", muLabels, muPositions));
		labelEntities.addAll(createLabelEntities("CR", crLabels, crPositions));
		labelEntities.addAll(createLabelEntities("VM", vmLabels, vmPositions));
		labelEntities.addAll(createLabelEntities("MX", mxLabels, mxPositions));
		
		return labelEntities;
	}
	
	public static String LANGUAGE_LABEL = "Jazyk obsahu";
	
	public static String PLACE_OF_PUBLICATION_LABEL = "Kód země";
	
	/**
	 * Wraps the publication status codes with their form title; like the other two getters, it
	 * parses the raw list anew on every call.
	 */
	public static Field008Position getPublicationStatus() {
		return new Field008Position("Status publikování", parseCodeEntities(publicationStatus));
	}
	
	public static Field008Position getModifiedRecord() {
		return new Field008Position("Modifikace záznamu", parseCodeEntities(modifiedRecord));
	}
	
	public static Field008Position getCatalogingSource() {
		return new Field008Position("Zdroj katalogizace", parseCodeEntities(catalogingSource));
	}
	
	private static Field008StaticCode parseCodeEntity(String rawValue) {
		// Takes the first character as the code and everything from offset 4 as the description,
		// skipping ' = '; for example 'c = průběžně vycházející' gives code 'c' and description
		// 'průběžně vycházející'. A code longer than one character or a different separator would
		// be cut wrongly.
		return new Field008StaticCode(rawValue.substring(0, 1), rawValue.substring(4));
	}
	
	private static List<Field008StaticCode> parseCodeEntities(List<String> rawValues) {
		// Maps each raw entry through parseCodeEntity in list order, so the codes keep the order
		// in which they are declared above.
		return ListUtil.convert(rawValues, Field008EditFormData::parseCodeEntity);
	}
	
	private static List<Field008LabelEntity> createLabelEntities(String documentTypeCode, List<String> rawLabels, List<Integer> positions) {
		// Derives each position from the index, so index 0 is 18 and index 16 is 34; the flag is
		// true only when the parallel position entry is positive. For example, mpLabels index 4
		// '22-23 Zobrazení' becomes position 22 with true, while the empty label at index 5
		// becomes 23 with false because mpPositions holds 0 there.
		return IntStream.range(0, rawLabels.size())
				.mapToObj(index -> new Field008LabelEntity(
						index + 18,
						documentTypeCode,
						rawLabels.get(index),
						positions.get(index) > 0
				))
				.collect(Collectors.toList());
	}
}
