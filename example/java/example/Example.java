/*
 * Starts one engine with a ComponentNotifier under the name given first, then reads the other
 * arguments two at a time as an action and its operand, reporting each on standard output. It
 * stops the engine once every pair is done. A refused activation is reported and the run goes on,
 * while a file that can't be read ends the run with an IOException.
 */
package example;

import com.kabira.platform.component.Engine;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.streambase.configuration.ads.ComponentNotifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Plays the engine's part: starts an engine with the artifacts component, runs each action and
 * stops the engine. Arguments: the engine name, then actions in order, "activate FILE" and
 * "deactivate NAME".
 */
public class Example
{
    /**
     * Every deactivate action uses this one type, so only configurations of this type can be
     * deactivated here.
     */
    private static final String TYPE = "com.tibco.ep.streambase.configuration.ads";

    /**
     * Runs the example.
     *
     * @param args the engine name, then the actions
     * @throws IOException if a configuration file can't be read
     */
    public static void main(String[] args) throws IOException
    {
        Engine engine = Engine.start(args[0], new ComponentNotifier());
        // A last action without an operand is skipped. For the arguments engine, activate, a.conf,
        // deactivate, i runs at 1 and then stops at 3, since 4 < 4 is false.
        for (int i = 1; i + 1 < args.length; i += 2)
        {
            // Any word other than activate is taken as deactivate.
            if (args[i].equals("activate"))
            {
                try
                {
                    Version version = engine.activate(Files.readString(Path.of(args[i + 1])));
                    System.out.println("activated " + version.groupId + " version " + version.versionId);
                }
                catch (ConfigurationException e)
                {
                    System.out.println("refused " + args[i + 1] + ": " + e.getMessage());
                }
            }
            else
            {
                engine.deactivate(TYPE, args[i + 1]);
                System.out.println("deactivated " + args[i + 1]);
            }
        }
        engine.stop();
    }
}
