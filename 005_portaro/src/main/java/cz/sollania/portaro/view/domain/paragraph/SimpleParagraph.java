/*
 * Contract for a paragraph exposed as a plain list of untyped objects.
 */
package cz.sollania.portaro.view.domain.paragraph;

import java.util.List;

public interface SimpleParagraph {

    List<Object> getSlova();
}
