/*
 * Builds a sort name from the last name and then the first name, followed by both degrees. The
 * middle name is never used, and a person without first and last name gets null.
 */
package cz.sollania.portaro.user;

import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * Jmeno osoby pro razeni: prijmeni, jmeno a tituly ("Novak Jan, Ing.").
 */
public class SortablePersonNameGenerator implements Function<Person, @Nullable String> {

    @Override
    public @Nullable String apply(Person person) {
        if (person.getFirstName() == null && person.getLastName() == null) {
            return null;
        }
        String name = Stream.of(person.getLastName(), person.getFirstName()).filter(Objects::nonNull).collect(Collectors.joining(" "));
        String degrees = Stream.of(person.getDegree(), person.getSuffixDegree()).filter(Objects::nonNull).collect(Collectors.joining(" "));
        // For example, last name "Novak", no first name, degree "Ing." and no suffix degree give
        // "Novak, Ing.". With no degrees the result is just "Novak".
        return degrees.isEmpty() ? name : name + ", " + degrees;
    }
}
