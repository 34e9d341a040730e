package cz.sollania.portaro.datatype.structured;

/**
 * Datovy typ specificky pro nejakou cast aplikace (napr. odkaz na zaznam, pole 008).
 */
public non-sealed interface CustomStructuredDatatype extends ScalarStructuredDatatype {
}
