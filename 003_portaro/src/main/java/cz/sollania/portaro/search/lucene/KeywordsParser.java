package cz.sollania.portaro.search.lucene;

import java.util.List;

/**
 * Splits searched text into keywords.
 */
public interface KeywordsParser {

    List<String> parse(KeywordParseRequest request);
}
