// Stand-in for the artifact deployment service's record of a configured artifact.
package com.tibco.ep.sb.ads.internal;

import com.tibco.ep.sb.ads.ArtifactDescriptor;

/**
 * An artifact's identity, its data's source and checksum, and its attributes.
 */
public class ArtifactRecord extends ArtifactDescriptor
{
    private String m_resourcePath;
    private String m_metadata;
    private String m_encoding;
    private ArtifactManaged.State m_state;
    private boolean m_latest;
    private String m_checksum;

    /**
     * @param type the artifact's type
     * @param name its name
     * @param version its version
     */
    public ArtifactRecord(String type, String name, String version)
    {
        super(type, name, version);
    }

    /**
     * @param resourcePath the class path resource of the artifact's data
     */
    public void setResourcePath(String resourcePath)
    {
        m_resourcePath = resourcePath;
    }

    /**
     * @return the artifact's metadata text
     */
    public String getMetadata()
    {
        return m_metadata;
    }

    /**
     * @param metadata the artifact's metadata text
     */
    public void setMetadata(String metadata)
    {
        m_metadata = metadata;
    }

    /**
     * @return the encoding of the artifact's data
     */
    public String getEncoding()
    {
        return m_encoding;
    }

    /**
     * @param encoding the encoding of the artifact's data
     */
    public void setEncoding(String encoding)
    {
        m_encoding = encoding;
    }

    /**
     * @return the artifact's state
     */
    public ArtifactManaged.State getState()
    {
        return m_state;
    }

    /**
     * @param state the artifact's state
     */
    public void setState(ArtifactManaged.State state)
    {
        m_state = state;
    }

    /**
     * @return whether this is the latest version of the artifact
     */
    public boolean isLatest()
    {
        return m_latest;
    }

    /**
     * @param latest whether this is the latest version of the artifact
     */
    public void setLatest(boolean latest)
    {
        m_latest = latest;
    }

    /**
     * @return the checksum of the artifact's data, null if it couldn't be read
     */
    public String getChecksum()
    {
        return m_checksum;
    }

    /**
     * @param checksum the checksum of the artifact's data
     */
    public void setChecksum(String checksum)
    {
        m_checksum = checksum;
    }

    @Override
    public String toString()
    {
        return "type=" + getType() + ",name=" + getName() + ",version=" + getVersion() + " source=" + m_resourcePath
                + " state=" + m_state + " latest=" + m_latest + " encoding=" + m_encoding + " checksum=" + m_checksum;
    }
}
