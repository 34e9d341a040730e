/*
 * Action response carrying the handle of a started chunked upload, typed chunkedFileHandleResponse
 * and always reported as finished.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.NonNull;

public record ChunkedFileHandleResponse(@NonNull String chunkedFileHandle) implements ActionResponse {

    @Override
    public @NonNull String getResponseType() {
        return "chunkedFileHandleResponse";
    }

    @Override
    public boolean isFinished() {
        return true;
    }

}
