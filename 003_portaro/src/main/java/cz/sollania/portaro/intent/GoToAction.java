/*
 * Action record holding a single non-null path string.
 */
package cz.sollania.portaro.intent;

import lombok.NonNull;

public record GoToAction(@NonNull String path) implements DefinedAction {
}
