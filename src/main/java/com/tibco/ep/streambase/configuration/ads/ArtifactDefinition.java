/*
 * Holds one declared artifact. The four mandatory fields identify it and locate its data on the
 * class path, and the optional ones default to no metadata, empty encoding, INACTIVE and not
 * latest.
 */
package com.tibco.ep.streambase.configuration.ads;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

/**
 * Configuration of a single artifact declaration.
 */
public class ArtifactDefinition extends Configuration
{
    public enum State {
        INACTIVE,
        ACTIVE
    }

    @Mandatory
    public String type;
    @Mandatory
    public String name;
    @Mandatory
    public String version;
    @Mandatory
    public String artifactSource;
    /**
     * A null value means no metadata; activation then records "" instead.
     */
    public String artifactMetadata = null;
    public String encoding = "";
    public State state = State.INACTIVE;
    public boolean latest = false;
}
