package cz.sollania.portaro.datatype.structured;

/**
 * Strukturovany datovy typ jedne hodnoty.
 */
public sealed interface ScalarStructuredDatatype extends StructuredDatatype
        permits BooleanStructuredDatatype, NumberStructuredDatatype, TextStructuredDatatype, DateStructuredDatatype,
        DatetimeStructuredDatatype, DatetimeRangeStructuredDatatype, CodebookValueStructuredDatatype, CustomStructuredDatatype {
}
