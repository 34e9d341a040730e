/*
 * Maps a user-address link row for JPA, holding the link id, the address id and the permanent and
 * mailing flags. The table name comes from SpringDbUserAddressLoader.TABLE, so both classes use
 * the same table. The user id and source columns are not mapped here.
 */
package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of uziv_adresy: link of a user to an address (adresy).
 */
@Entity
@Table(name = SpringDbUserAddressLoader.TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class UserAddressEntity implements Identified<Integer> {

    /**
     * May be null, because the converter copies UserAddress.id, which is nullable.
     */
    @Id
    @Column(name = "id_uziv_adresy")
    @Nullable
    Integer id;

    /**
     * Points to the adresy row. It is copied from the address's own id, not from the link.
     */
    @Column(name = "fk_adresy")
    @Nullable
    Integer addressId;

    @Column(name = "je_trv")
    boolean permanent;

    @Column(name = "je_kor")
    boolean mailing;
}
