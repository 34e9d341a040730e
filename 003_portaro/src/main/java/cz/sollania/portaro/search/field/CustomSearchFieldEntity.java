package cz.sollania.portaro.search.field;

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
 * Row of table opac_search_keys: a search field defined by the library, keyed by its name; the
 * datatype names the datatype of its values (null = the fallback datatype).
 */
@Entity
@Table(name = "opac_search_keys")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class CustomSearchFieldEntity implements Identified<String> {

    @Id
    @Column(name = "nazev")
    @NonNull
    String id;

    @Column(name = "datatype")
    @Nullable
    String datatype;

}
