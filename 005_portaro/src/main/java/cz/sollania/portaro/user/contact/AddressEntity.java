/*
 * Persistence mapping of an address row in table adresy. The fields can only be set through the
 * all-args constructor, which the address converter uses; the protected no-args constructor is
 * left for the persistence provider. With no setters, an instance keeps the values it was built
 * with, except the id that the provider fills in on insert.
 */
package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table adresy; the country is kept as its id (e.g. CZE).
 */
@Entity
@Table(name = "adresy")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class AddressEntity implements Identified<Integer> {

    /**
     * Null until saved; the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_adresy")
    @Nullable
    Integer id;

    /**
     * Column ul holds the street.
     */
    @Column(name = "ul")
    @Nullable
    String street;

    /**
     * Column mi holds the city.
     */
    @Column(name = "mi")
    @Nullable
    String city;

    /**
     * Column psc holds the postal code.
     */
    @Column(name = "psc")
    @Nullable
    String postalCode;

    /**
     * The country is stored only as its id string; a missing country is stored as null.
     */
    @Column(name = "stat")
    @Nullable
    String countryId;

}
