/*
 * Runtime exception carrying an NCIP problem type and a localizable detail; ProblemCreator copies
 * the type into the response's ProblemType and localizes the detail for the department and locale.
 */
package cz.sollania.portaro.ncip;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class NcipException extends RuntimeException {

    @NonNull
    private final String problemType;

    @NonNull
    private final Text problemDetail;

    /**
     * Same as the generated constructor but also records the underlying cause.
     */
    public NcipException(Throwable cause, @NonNull String problemType, @NonNull Text problemDetail) {
        super(cause);
        this.problemType = problemType;
        this.problemDetail = problemDetail;
    }
}
