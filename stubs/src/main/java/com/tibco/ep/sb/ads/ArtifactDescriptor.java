// Stand-in for the artifact deployment service's artifact identity.
package com.tibco.ep.sb.ads;

/**
 * An artifact's type, name and version.
 */
public class ArtifactDescriptor
{
    private final String m_type;
    private final String m_name;
    private final String m_version;

    /**
     * @param type the artifact's type
     * @param name its name
     * @param version its version
     */
    public ArtifactDescriptor(String type, String name, String version)
    {
        m_type = type;
        m_name = name;
        m_version = version;
    }

    /**
     * @return the artifact's type
     */
    public String getType()
    {
        return m_type;
    }

    /**
     * @return the artifact's name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return the artifact's version
     */
    public String getVersion()
    {
        return m_version;
    }
}
