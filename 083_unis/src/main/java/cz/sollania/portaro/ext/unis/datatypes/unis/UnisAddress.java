/*
 * Holds one postal address as read from XML, with each field bound to the child element of the
 * same name and any field allowed to be absent. Instances come either from the no-arg constructor
 * or from the six-argument one below, and are read through the generated getters.
 */
package cz.sollania.portaro.ext.unis.datatypes.unis;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.lang.Nullable;

@Getter
@NoArgsConstructor
public class UnisAddress {

	@JacksonXmlProperty(localName = "street")
	@Nullable
	String street;

	@JacksonXmlProperty(localName = "number")
	@Nullable
	String number;

	@JacksonXmlProperty(localName = "city")
	@Nullable
	String city;

	@JacksonXmlProperty(localName = "zipCode")
	@Nullable
	String zipCode;

	@JacksonXmlProperty(localName = "country")
	@Nullable
	String country;

	@JacksonXmlProperty(localName = "countryCode")
	@Nullable
	String countryCode;

	/**
	 * These names let Jackson pass XML elements to the constructor arguments in this order; each
	 * argument is stored as given, null included.
	 */
	@ConstructorProperties({"street", "number", "city", "zipCode", "country", "countryCode"})
	public UnisAddress(@Nullable final String street, @Nullable final String number, @Nullable final String city,
					   @Nullable final String zipCode, @Nullable final String country, @Nullable final String countryCode) {
		this.street = street;
		this.number = number;
		this.city = city;
		this.zipCode = zipCode;
		this.country = country;
		this.countryCode = countryCode;
	}
}
