/*
 * Spring converter that renders a BigDecimal through its toString, which can give scientific
 * notation, for example "1E+3" for a value with negative scale.
 */
package cz.sollania.portaro.number;

import java.math.BigDecimal;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class BigDecimalToStringConverter implements Converter<BigDecimal, String> {
	
	public static final BigDecimalToStringConverter INSTANCE = new BigDecimalToStringConverter();

    @NonNull
	@Override
    public String convert(@NonNull BigDecimal source) {
        return source.toString();
    }
    
}
