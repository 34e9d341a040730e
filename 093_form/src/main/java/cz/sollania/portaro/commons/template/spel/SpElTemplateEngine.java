package cz.sollania.portaro.commons.template.spel;

import lombok.NonNull;

import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Vyhodnoti sablonu s vyrazy SpEL ve tvaru {@code #{...}} (napr. {@code /api/records/#{formObject.record.id}})
 * proti korenovemu objektu; text mimo vyrazy zustava beze zmeny.
 */
public class SpElTemplateEngine {

    private static final ExpressionParser PARSER = new SpelExpressionParser();

    public String evaluate(@NonNull String template, @NonNull Object rootObject) {
        return PARSER.parseExpression(template, new TemplateParserContext())
                .getValue(new StandardEvaluationContext(rootObject), String.class);
    }
}
