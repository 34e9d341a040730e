package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.user.edit.request.PersonEditationRequest;

public interface UserDataPopulator<T> {

    PersonEditationRequest populate(T t);

}
