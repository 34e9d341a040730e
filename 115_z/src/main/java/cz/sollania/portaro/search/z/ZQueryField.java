package cz.sollania.portaro.search.z;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

/**
 * Z39.50 search attributes for one query key. Each default, such as relation 3, position 3,
 * structure 1, truncation 100 and completion 1, is one of the codes listed after the class.
 */
@Value
@FieldDefaults(makeFinal = true, level = PRIVATE)
public class ZQueryField {

	public static final Integer RELATION_EQUAL = 3;

	public static final Integer POSITION_AT_FIST_PLACE_IN_FIELD = 1;
	public static final Integer POSITION_ANYWHERE_IN_FIELD = 3;

	public static final Integer STRUCTURE_PHRASE = 1;
	public static final Integer STRUCTURE_WORD = 2;
	public static final Integer STRUCTURE_6 = 6;

	public static final Integer TRUNCATION_RIGHT_HAND = 1;
	public static final Integer TRUNCATION_NONE = 100;

	public static final Integer COMPLETION_INCOMPLETE_SUBFIELD = 1;
	public static final Integer COMPLETION_COMPLETE_FIELD = 3;

	@NonNull
	String semantic;

	@NonNull
	Integer relation = RELATION_EQUAL;

	@NonNull
	Integer position = POSITION_ANYWHERE_IN_FIELD;

	@NonNull
	Integer structure = STRUCTURE_PHRASE;

	@NonNull
	Integer truncation = TRUNCATION_NONE;

	@NonNull
	Integer completion = COMPLETION_INCOMPLETE_SUBFIELD;
}
/*

<semantic/>

<Relation/>

Relation type:
1 = <
2 = <=
3 = =
4 = >=
5 = >
6 = <>
100 = phonetic
101 = stem
102 = relevance
103 = always matches


<Position/>

Position type:
1 = first in field
2 = first in subfield
3 = any position in field

<Structure/>

Structure:
1 = phrase
2 = word
3 = key
4 = year
5 = date (yyyymmdd)
6 = word list
100 = date (un-normalized)
101 = name (normalized)
102 = name (un-normalized)


<Truncation/>

Truncation:
1 = right truncation
2 = left truncation
3 = left and right truncation
100 = do not truncate
101 = process # in search term
102 = Regexp-1
103 = Regexp-2


<Completeness/>

Completeness:
1 = incomplete subfield
2 = complete subfield
3 = complete field

*/
