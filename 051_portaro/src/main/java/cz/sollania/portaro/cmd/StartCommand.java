/*
 * Declares the start command's options, adding the server port to the inherited common ones.
 */
package cz.sollania.portaro.cmd;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

/**
 * The '=' separator means values are written as --server.port=8080.
 */
@Parameters(separators = "=", commandDescription = "Starts portaro server")
public class StartCommand extends CommonParameters {

    @Parameter(names = "--server.port",  description = "Port to run server on")
    private Integer serverPort = 80;
}
