/*
 * Holds an HTML element's id and list of CSS classes, with a getter that renders the classes as
 * one attribute string.
 */
package cz.sollania.portaro.view.domain.html;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Element {

    private String id;
    private List<String> classes;

    public Element() {
        this("", new ArrayList<>());
    }

    public Element(String id, List<String> classes) {
        this.id = id;
        this.classes = classes;
    }

    public List<String> getClasses() {
        return classes;
    }

    public String getId() {
        return id;
    }

    /**
     * List.of makes the stored list unmodifiable and throws NullPointerException if any class name
     * is null.
     */
    public void setClasses(String... classes) {
        this.classes = List.of(classes);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassesInString() {
        return StringUtil.listToString(classes, " ");
    }
}
