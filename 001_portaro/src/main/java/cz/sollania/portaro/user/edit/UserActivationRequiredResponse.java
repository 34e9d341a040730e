/*
 * Action response whose type is always "user-activation-required" and whose finished flag is
 * always false, both read through Lombok getters.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.conversation.ActionResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserActivationRequiredResponse implements ActionResponse {

	String responseType = "user-activation-required";

	boolean finished = false;
}
