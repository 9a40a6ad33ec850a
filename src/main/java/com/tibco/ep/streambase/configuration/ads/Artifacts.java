/*
 * Root artifacts configuration: the declared artifact list, which may be null, plus replication
 * settings that default to a Replication instance when not given.
 */
package com.tibco.ep.streambase.configuration.ads;

import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfiguration;

public class Artifacts extends StartupOnlyProcessedConfiguration
{
    /**
     * List of Artifact/Asset declarations
     */
    public ArtifactDefinition[] artifacts;
    public Replication replication = new Replication();
}
