/*
 * Immutable domain value for one named property of a user within a service. Every field is
 * required, and equality and hashing use only the id.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserServiceProperty implements Identified<UUID> {

  @EqualsAndHashCode.Include
  @NonNull
  UUID id;

  @NonNull
  Integer userId;

  @NonNull
  String service;

  @NonNull
  String name;

  @NonNull
  String value;
}
