/*
 * Represents a set of scope strings that keeps insertion order and drops duplicates, written as
 * one space-separated string and read back from one. Instances come only from the static
 * factories, as the constructor is private.
 */
package cz.sollania.portaro.token;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;

@JsonSerialize(using = ScopeSerializer.class)
public class Scope extends LinkedHashSet<String> {

    private Scope() {}

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Joins the values with single spaces in insertion order, giving the form that parse of a
        // String reads back.
        for (final String value : this) {
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static Scope parse(final Collection<String> collection) {
        final Scope scope = new Scope();
        // A null collection yields an empty scope.
        if (collection == null) {
            return scope;
        }
        scope.addAll(collection);
        return scope;
    }

    public static Scope parse(String... values) {
        return parse(Arrays.asList(values));
    }

    @JsonCreator
    public static Scope parse(final String s) {
        final Scope scope = new Scope();
        if (s == null) {
            return scope;
        }
        // Null or blank input yields an empty scope.
        if (s.trim().isEmpty()) {
            return scope;
        }
        // Splits only on the space character, so runs of spaces yield no empty entries but tabs
        // stay inside tokens; for example "read  write read" gives read, write.
        final StringTokenizer st = new StringTokenizer(s, " ");
        while (st.hasMoreTokens()) {
            scope.add(st.nextToken());
        }
        return scope;
    }

    public static Scope empty() {
        return new Scope();
    }
}
