/*
 * Immutable submit destination holding path, request method and page flag; ofStdPost gives a POST
 * with asPage false, and the withX methods return copies with one field changed.
 */
package cz.sollania.portaro.form.submit;

import cz.sollania.portaro.commons.api.ActionRequestMethod;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@With
@Value
public class FormSubmitTarget {

    public static FormSubmitTarget ofStdPost(@NonNull String path) {
        return new FormSubmitTarget(path, ActionRequestMethod.POST, false);
    }

    @NonNull
    String path;

    @NonNull
    ActionRequestMethod method;

    boolean asPage;

}
