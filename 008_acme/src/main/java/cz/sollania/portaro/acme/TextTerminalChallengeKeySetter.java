/*
 * Asks a person on a text terminal to place the challenge key at its URL. accept blocks until the
 * answer "Y" is typed. A mock-terminal factory supplies scripted answers, so the same flow can run
 * without a person.
 */
package cz.sollania.portaro.acme;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;

import org.beryx.textio.TextIO;
import org.beryx.textio.TextIoFactory;
import org.beryx.textio.TextTerminal;
import org.beryx.textio.mock.MockTextTerminal;

public class TextTerminalChallengeKeySetter implements Consumer<AcmeChallenge> {

    @NonNull private final TextIO textIO;

    /**
     * The constructor is private, so instances come only from the two factory methods.
     */
    private TextTerminalChallengeKeySetter(TextTerminal<?> terminal) {
        textIO = new TextIO(terminal);
    }

    public static TextTerminalChallengeKeySetter createWithStandardTerminal() {
        return new TextTerminalChallengeKeySetter(TextIoFactory.getTextTerminal());
    }

    public static TextTerminalChallengeKeySetter createWithMockTerminal(String... inputs) {
        MockTextTerminal terminal = new MockTextTerminal();
        // Scripted inputs are consumed in order. Each one that is not acceptable causes the
        // question to be asked again.
        terminal.getInputs().addAll(List.of(inputs));

        return new TextTerminalChallengeKeySetter(terminal);
    }

    @Override
    public void accept(AcmeChallenge acmeChallenge) {
        question(
            "Please, set key " + acmeChallenge.getKey() + " to " + acmeChallenge.getUrl() + " ... after set, please type 'Y':",
            "Y"
        );
    }

    private String question(String question, String... acceptableAnswers) {
        String input;
        // The loop repeats until the input exactly matches one of the acceptable answers. The
        // match is case-sensitive, so "y" or " Y" prompts again.
        do {
            input = textIO.newStringInputReader().read(question);
        } while (!List.of(acceptableAnswers).contains(input));

        return input;
    }
}
