/*
 * CoverSearchException preset to the "noCover" reason for the given service name.
 */
package cz.sollania.portaro.record.file.cover;

import lombok.NonNull;

public class MissingCoverException extends CoverSearchException {

    public MissingCoverException(@NonNull String service) {
        super(service, "noCover");
    }

}
