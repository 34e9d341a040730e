/*
 * Resolves an NCIP user id to a user within a department. Only the identifier type value
 * "Institution Id Number" is accepted, and its value is then looked up through the contextual
 * identifier loader. When nothing matches, an ItemNotFoundException naming User and the value is
 * thrown. Any other type raises an NcipException with a native text message.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NcipUserIdToUserConverter {

    @NonNull
    private final UserByContextualIdentifierLoader<User> userByContextualIdentifierLoader;

    public User convert(Department department,UserId ncipUserId){
        SchemeValuePair userIdentifierType=ncipUserId.getUserIdentifierType();
        String userIdentifierValue=ncipUserId.getUserIdentifierValue();
        // The comparison is exact and case-sensitive; it matches the type value
        // UserToNcipUserIdConverter writes, so ids produced there can be resolved here.
        if(userIdentifierType.getValue().equals("Institution Id Number")){
            return userByContextualIdentifierLoader.getByCtxAndIdentifier(department,userIdentifierValue)
                .orElseThrow(()->new ItemNotFoundException(User.class,userIdentifierValue));
        }else{
            // The %s formats the whole SchemeValuePair, so the message shows whatever its toString
            // gives, not just the value.
            throw new NcipException(
                "Unsupported user identifier type",
                Texts.ofNative(String.format(
                    "User identifier type \"%s\" is not supported",
                    userIdentifierType
                ))
            );
        }
    }
}
