// Stand-in for the engine platform's configuration root object.
package com.kabira.platform.switchconfig;

/**
 * A configuration root object, with the name, version and type of the configuration it belongs to.
 */
public class Config
{
    /** The configuration's name. */
    public String groupId;
    /** The configuration's version. */
    public String versionId;
    private String m_type;

    /**
     * @return the configuration's type
     */
    public String getType()
    {
        return m_type;
    }

    /**
     * @param type the configuration's type
     */
    public void setType(String type)
    {
        m_type = type;
    }
}
