/*
 * Parses the runner's command line with JCommander into global options plus one of three
 * subcommands (start, update-global or update2) and reports which mode was chosen. parseMainArgs
 * builds every command object up front and lets JCommander fill whichever one matches. It then
 * keeps only the matching object, so the is* checks just test their field for null.
 */
package cz.sollania.portaro.cmd;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"args", "startCommand", "updateGlobalCommand",
    "update2Command"}))
public class RunConfiguration {

    private static final String START_COMMAND = "start";
    private static final String UPDATE_GLOBAL_COMMAND = "update-global";
    private static final String UPDATE_2_COMMAND = "update2";

    @NonNull
    Args args;
    @Nullable
    StartCommand startCommand;
    @Nullable
    UpdateCommand updateGlobalCommand;
    @Nullable
    UpdateCommand update2Command;

    // A parse error prints its message and the usage text, then is rethrown, so no configuration
    // is ever built from input JCommander rejects. Because unknown options are accepted, they do
    // not raise this error.
    public static RunConfiguration parseMainArgs(final String[] argv) {
        final Args argsObject = new Args();
        final StartCommand startCommand = new StartCommand();
        final UpdateCommand updateGlobalCommand = new UpdateCommand();
        final UpdateCommand update2Command = new UpdateCommand();
        final JCommander jc = JCommander.newBuilder()
            .programName("portaro-runner.jar")
            .columnSize(160)
            .acceptUnknownOptions(true)
            .addObject(argsObject)
            .addCommand(START_COMMAND, startCommand)
            .addCommand(UPDATE_GLOBAL_COMMAND, updateGlobalCommand)
            .addCommand(UPDATE_2_COMMAND, update2Command)
            .build();
        try {
            jc.parse(argv);
        } catch (final ParameterException ex) {
            System.out.println();
            System.out.println(ex.getMessage());
            System.out.println();
            ex.usage();
            throw ex;
        }

        // Help only prints the usage and does not stop here; isClassicServer later returns false
        // when help was asked, so the server is not started.
        if (argsObject.isHelp()) {
            jc.usage();
        }

        // With no subcommand given, the start name is passed to firstNotNull as the fallback. Each
        // field below is set only when this name equals its constant, so at most one of the three
        // is non-null.
        final String comandName = ObjectUtil.firstNotNull(jc.getParsedCommand(), START_COMMAND);

        return new RunConfiguration(argsObject,
            comandName.equals(START_COMMAND) ? startCommand : null,
            comandName.equals(UPDATE_GLOBAL_COMMAND) ? updateGlobalCommand : null,
            comandName.equals(UPDATE_2_COMMAND) ? update2Command : null
        );
    }

    public boolean isClassicServer() {
        return !args.isHelp() && startCommand != null;
    }

    public boolean isUpdateGlobal() {
        return updateGlobalCommand != null;
    }

    public boolean isUpdateTo20() {
        return update2Command != null;
    }

}
