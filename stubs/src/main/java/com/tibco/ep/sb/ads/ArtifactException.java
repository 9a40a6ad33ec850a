// Stand-in for the artifact deployment service's exception.
package com.tibco.ep.sb.ads;

/**
 * An artifact that can't be read or a setting that can't be used.
 */
public class ArtifactException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public ArtifactException(String message)
    {
        super(message);
    }

    /**
     * @param message what is wrong
     * @param cause its cause
     */
    public ArtifactException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
