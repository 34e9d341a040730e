/*
 * Immutable command carrying the user, department, code and a link that may be disabled; Lombok
 * rejects a null value for any field.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.commons.web.EnablableUrl;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;

@Value
public class VerificationDataSendCommand {

    @NonNull
    BasicUser user;


    @NonNull
    Department currentDepartment;


    @NonNull
    String sideChannelCode;


    @NonNull
    EnablableUrl sideChannelLink;

}
