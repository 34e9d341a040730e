/*
 * Lists three representation kinds: original, textual and thumbnail.
 */
package cz.sollania.portaro.view.web;

public enum FileDataRepresentation {

    ORIGINAL,
    TEXTUAL,
    THUMBNAIL

}
