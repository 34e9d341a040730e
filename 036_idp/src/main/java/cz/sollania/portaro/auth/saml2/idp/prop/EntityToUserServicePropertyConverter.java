/*
 * Copies each field of a persisted property entity into the immutable domain value, in constructor
 * order. Lombok's null check rejects a null entity.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToUserServicePropertyConverter implements Converter<UserServicePropertyEntity, UserServiceProperty> {

  @Override
  public UserServiceProperty convert(@NonNull UserServicePropertyEntity entity) {
    return new UserServiceProperty(
            entity.getId(),
            entity.getUserId(),
            entity.getService(),
            entity.getName(),
            entity.getValue()
    );
  }
}
