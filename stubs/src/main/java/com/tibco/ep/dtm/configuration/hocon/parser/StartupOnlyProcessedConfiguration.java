// Stand-in for the configuration service's root object base; the stand-in runs one engine.
package com.tibco.ep.dtm.configuration.hocon.parser;

/**
 * Root object of a configuration processed by the engines it is associated with.
 */
public class StartupOnlyProcessedConfiguration extends Configuration
{
    /**
     * Tells whether the configuration is for this engine: every configuration loaded here is.
     *
     * @param engine engine name, or null for this engine
     * @param name configuration name
     * @param type configuration type
     * @param version configuration version
     * @return true
     */
    public boolean isAssociatedWithEngine(String engine, String name, String type, String version)
    {
        return true;
    }
}
