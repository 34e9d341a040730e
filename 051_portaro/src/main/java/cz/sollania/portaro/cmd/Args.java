/*
 * Holds the top-level command-line options that JCommander parses, only a hidden help flag.
 */
package cz.sollania.portaro.cmd;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

@Parameters(separators = "=")
public class Args {

    /**
     * Marking it help lets JCommander skip required-option checks when set.
     */
    @Parameter(names = "--help", help = true, hidden = true, description = "Shows help")
    private boolean help;

    public boolean isHelp() {
        return help;
    }
}
