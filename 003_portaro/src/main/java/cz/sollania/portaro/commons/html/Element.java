/*
 * Holds an HTML id and a list of CSS classes for page elements. The class list can be read back as
 * one space-separated string.
 */
package cz.sollania.portaro.commons.html;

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
     * Replaces the list with an immutable List.of, so later changes through getClasses() throw,
     * and a null class name throws NullPointerException.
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
