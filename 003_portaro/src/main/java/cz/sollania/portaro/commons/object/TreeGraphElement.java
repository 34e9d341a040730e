/*
 * Four constants naming the pieces used to draw tree-graph connectors.
 */
package cz.sollania.portaro.commons.object;

public enum TreeGraphElement {
    SPACE,
    LINE,
    T_JUNCTION,
    L_JUNCTION
}
