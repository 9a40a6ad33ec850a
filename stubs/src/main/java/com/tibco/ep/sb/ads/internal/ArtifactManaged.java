// Stand-in for the artifact deployment service's managed artifact; only its state is used.
package com.tibco.ep.sb.ads.internal;

/**
 * A deployed artifact.
 */
public class ArtifactManaged
{
    /**
     * Whether an artifact is in use.
     */
    public enum State
    {
        /** Not in use. */
        INACTIVE,
        /** In use. */
        ACTIVE
    }
}
