package cz.sollania.portaro.appserver.oxm;

import cz.sollania.portaro.commons.object.Identified;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * XML element of an appserver request: name, attributes (params), text value or child elements.
 * {@link #toString()} gives the XML (values escaped); identified objects are written by their id.
 */
public class AppserverTag {

    @NonNull private final String name;
    @Nullable private final String value;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<AppserverTag> children = new ArrayList<>();

    public AppserverTag(@NonNull String name, @Nullable Object value) {
        this.name = name;
        this.value = toText(value);
    }

    /**
     * Element with child elements (no text).
     */
    public static AppserverTag group(@NonNull String name) {
        return new AppserverTag(name, null);
    }

    /**
     * Element without text and (so far) without children.
     */
    public static AppserverTag empty(@NonNull String name) {
        return group(name);
    }

    /**
     * Child whose text goes into the XML as it is (not escaped), e.g. markup made by a query builder.
     */
    public AppserverTag addUnescapedChild(@NonNull String name, @NonNull String rawText) {
        return addChild(new AppserverTag(name, null) {
            @Override
            public String toString() {
                return "<" + name + ">" + rawText + "</" + name + ">";
            }
        });
    }

    public AppserverTag withParam(@NonNull String name, @Nullable Object value) {
        String text = toText(value);
        if (text != null) {
            params.put(name, text);
        }
        return this;
    }

    public AppserverTag addChild(@NonNull AppserverTag child) {
        children.add(child);
        return this;
    }

    public AppserverTag addChild(@NonNull String name, @Nullable Object value) {
        return addChild(new AppserverTag(name, value));
    }

    private static @Nullable String toText(@Nullable Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Identified<?> identified) {
            return String.valueOf(identified.getId());
        }
        return value.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<").append(name);
        params.forEach((param, paramValue) -> sb.append(' ').append(param).append("=\"").append(escape(paramValue)).append('"'));
        if (value == null && children.isEmpty()) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        children.forEach(sb::append);
        return sb.append("</").append(name).append('>').toString();
    }
}
