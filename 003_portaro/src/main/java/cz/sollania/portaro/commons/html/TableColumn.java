/*
 * A table cell that carries its text content along with the id and classes it inherits.
 */
package cz.sollania.portaro.commons.html;

public class TableColumn extends Element {

    private String content;

    public TableColumn(final String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
