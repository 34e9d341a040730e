/*
 * A table cell element that inherits id and classes and adds fixed text content.
 */
package cz.sollania.portaro.view.domain.html;

public class TableColumn extends Element {

    private String content;

    public TableColumn(final String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
