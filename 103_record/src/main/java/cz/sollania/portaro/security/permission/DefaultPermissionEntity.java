package cz.sollania.portaro.security.permission;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table def_akce: an action and whether it is allowed by default (def_povol), when no
 * user or group permission says otherwise.
 */
@Entity
@Table(name = "def_akce")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class DefaultPermissionEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_akce")
    @NonNull
    Integer id;

    @Column(name = "popis")
    @Nullable
    String description;

    @Column(name = "def_povol")
    @NonNull
    Boolean defaultAllowed;

    @Column(name = "fk_akce_nadr")
    @Nullable
    Integer parentActionId;

}
