// Stand-in for the artifact deployment service's artifact reader.
package com.tibco.ep.sb.ads.internal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads artifact data.
 */
public final class ArtifactTarget
{
    private ArtifactTarget()
    {
    }

    /**
     * Reads a stream's whole content as UTF-8 text.
     *
     * @param stream the stream, null for a resource that isn't there
     * @return its content
     * @throws IOException if the stream is null or can't be read
     */
    public static String loadArtifactDataFromStream(InputStream stream) throws IOException
    {
        if (stream == null)
        {
            throw new IOException("resource not found");
        }
        return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
