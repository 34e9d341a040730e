/*
 * Exposes an implementer's repetition as a plain int through one getter.
 */
package cz.sollania.portaro.record.detail;

/**
 * Vyjadruje opakovani
 */
public interface WithRepetition {
    int getRepetition();
}
