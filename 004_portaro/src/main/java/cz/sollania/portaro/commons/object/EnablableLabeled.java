/*
 * Immutable serializable pair of Text label and enabled flag; Lombok generates accessors and
 * equals, and NonFinal allows subclasses.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class EnablableLabeled implements Labeled, Enablable, Serializable {
    
    Text text;

    boolean enabled;
}
