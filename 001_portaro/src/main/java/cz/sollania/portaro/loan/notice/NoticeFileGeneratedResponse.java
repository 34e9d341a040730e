package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * A response about generated loan ready notice file
 */
@Value
public class NoticeFileGeneratedResponse implements ActionResponse {

    /**
     * A responseType discriminator for jackson
     */
    @Getter
    @NonNull
    String responseType = "NoticeFileGeneratedResponse";

    /**
     * The file is generated, the action is finished
     */
    boolean finished = true;

    /**
     * A url to download the generated file
     */
    @NonNull String downloadUrl;

    /**
     * A desired filename of the generated file
     */
    @NonNull String filename;

}
