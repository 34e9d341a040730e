/*
 * Builds a java.awt.Polygon from a semicolon-separated list of bracketed points such as
 * "[1,2];[5,2]", with list order as vertex order. StringToStringListConverter splits the list and
 * trims each item.
 */
package cz.sollania.portaro.commons.convert;

import java.awt.Polygon;
import java.util.List;

import org.springframework.core.convert.converter.Converter;

public class StringToPolygonConverter implements Converter<String, Polygon> {

    @Override
    public Polygon convert(String source) {
        List<String> pointsInStrings = getStringList(source);
        int[] pointsX = new int[pointsInStrings.size()];
        int[] pointsY = new int[pointsInStrings.size()];
        for (int i=0; i<pointsInStrings.size(); i++) {
            String pointInString = pointsInStrings.get(i);
            // Splitting "[5,2]" on brackets and commas yields "", "5", "2", so the coordinates are
            // at indexes 1 and 2. A space inside the brackets makes Integer.parseInt throw.
            String[] tokens = pointInString.split("[\\[\\],]");
            pointsX[i] = Integer.parseInt(tokens[1]);
            pointsY[i] = Integer.parseInt(tokens[2]);
        }
        return new Polygon(pointsX, pointsY, pointsX.length);
    }
    
    private List<String> getStringList(String source) {
        return new StringToStringListConverter(";").convert(source);
    }
}
