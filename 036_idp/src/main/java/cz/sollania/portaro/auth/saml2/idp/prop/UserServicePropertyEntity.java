/*
 * JPA mapping of one user service property row to table uziv_service_prop, with the UUID id as
 * primary key. The name and value are stored in prop_name and prop_value.
 */
package cz.sollania.portaro.auth.saml2.idp.prop;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PROTECTED;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "uziv_service_prop")
@Getter
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(level = PRIVATE)
@NoArgsConstructor(access = PROTECTED)
public class UserServicePropertyEntity implements Identified<UUID> {

  /**
   * Equality and hash code depend on the id alone, so two instances with the same id are equal
   * even when other columns differ.
   */
  @Id
  @Column(name = "id")
  @EqualsAndHashCode.Include
  @NonNull
  UUID id;

  @Column(name = "user_id")
  @NonNull
  Integer userId;

  @Column(name = "service")
  @NonNull
  String service;

  @Column(name = "prop_name")
  @NonNull
  String name;

  @Column(name = "prop_value")
  @NonNull
  String value;
}
