/*
 * Pairs each table-of-contents file kind with a fixed file name, read through the Lombok-generated
 * getFileName getter.
 */
package cz.sollania.portaro.ext.obalkyknih;

import lombok.Getter;

@Getter
public enum TocFileTypes {

    TOC_PDF("thumbnail.pdf"),
    TOC_THUMBNAIL("thumbnail.png"),
    TOC_REFERENCE("references.pdf")
    ;

    private final String fileName;

    TocFileTypes(String fileName) {
        this.fileName = fileName;
    }

}
