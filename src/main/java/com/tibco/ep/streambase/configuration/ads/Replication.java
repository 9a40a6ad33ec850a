/*
 * Replication settings applied to ArtifactService when artifacts activate: replica count, node
 * pattern and an optional cache directory, where the default empty string means none is set.
 */
package com.tibco.ep.streambase.configuration.ads;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

public class Replication extends Configuration
{
    public String artifactCacheDirectory = ""; 
    
    public long numberOfReplicas = 2;
    
    public String nodePattern = ".*";

    @Override
    public String toString()
    {
        return "Replication [artifactCacheDirectory=" + artifactCacheDirectory + ", numberOfReplicas=" + numberOfReplicas + ", nodePattern=" + nodePattern + "]";
    }
}
