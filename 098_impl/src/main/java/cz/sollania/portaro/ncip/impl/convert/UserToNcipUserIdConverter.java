/*
 * Produces the NCIP user id for a user in a department: the agency id from the provider, the
 * identifier type "Institution Id Number" under the visible user identifier type scheme, and the
 * identifier text from the injected contextual converter. The type value is the one
 * NcipUserIdToUserConverter accepts, so ids produced here can be resolved back to users.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.impl.NcipAgencyIdProvider;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public
class UserToNcipUserIdConverter
    implements ContextualFunction<BasicUser, Department, UserId>{

    @NonNull
    private final NcipAgencyIdProvider ncipAgencyIdProvider;

    @NonNull
    private final ContextualFunction<BasicUser, Department, String> basicUserToNcipIdentifierConverter;

    @Override
    public UserId getOn(BasicUser user, Department ctx){
        UserId userId=new UserId();
        userId.setAgencyId(ncipAgencyIdProvider.get());

        userId.setUserIdentifierType(
            new SchemeValuePair()
        );
        userId.getUserIdentifierType().setScheme(
            "http://www.niso.org/ncip/v1_0/imp1/schemes/visibleuseridentifiertype/visibleuseridentifiertype.scm"
        );
        userId.getUserIdentifierType().setValue(
            "Institution Id Number"
        );

        // The identifier text comes entirely from the delegate; resolving it back works only if it
        // equals what the contextual identifier loader looks up in the same department.
        userId.setUserIdentifierValue(
            basicUserToNcipIdentifierConverter.getOn(user,ctx)
        );

        return userId;
    }
}
