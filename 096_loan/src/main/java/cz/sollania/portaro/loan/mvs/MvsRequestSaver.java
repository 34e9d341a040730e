/*
 * Write side of interlibrary loan requests, with one operation for each direction of a request.
 */
package cz.sollania.portaro.loan.mvs;

import cz.sollania.portaro.ResourceAccessException;

/**
 * Uklada data datove entity {@link MvsRequest}.
 */

public interface MvsRequestSaver {

    /**
     * Local requests arrive as ActiveMvsRequestCommand and remote requests as
     * PassiveMvsRequestCommand. Either one may fail with ResourceAccessException.
     */
    void saveLocalDocumentRequest(
            ActiveMvsRequestCommand command)
            throws ResourceAccessException;

    void saveRemoteDocumentRequest(
            PassiveMvsRequestCommand command)
            throws ResourceAccessException;
}
