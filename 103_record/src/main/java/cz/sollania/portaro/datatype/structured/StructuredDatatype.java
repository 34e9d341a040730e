package cz.sollania.portaro.datatype.structured;

/**
 * Datovy typ s omezenimi hodnot (delka, rozsah, ciselnik...), podle ktereho frontend validuje a
 * vybira editor.
 */
public interface StructuredDatatype {
}
