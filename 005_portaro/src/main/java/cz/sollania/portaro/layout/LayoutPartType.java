/*
 * Names the three layout part kinds; builders pass Layout.Parts strings instead.
 */
package cz.sollania.portaro.layout;

public enum LayoutPartType {
    ROW, COLUMN, COMPONENT
}
