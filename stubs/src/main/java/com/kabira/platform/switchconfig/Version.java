// Stand-in for the engine platform's configuration version.
package com.kabira.platform.switchconfig;

import java.util.List;

/**
 * One loaded version of one configuration.
 */
public class Version
{
    /** The configuration's name. */
    public final String groupId;
    /** The configuration's version. */
    public final String versionId;
    /** The configuration's type. */
    public final String type;
    private final List<Config> m_configs;

    /**
     * @param type the configuration's type
     * @param groupId the configuration's name
     * @param versionId the configuration's version
     * @param configs its root objects
     */
    public Version(String type, String groupId, String versionId, List<Config> configs)
    {
        this.type = type;
        this.groupId = groupId;
        this.versionId = versionId;
        m_configs = configs;
    }

    /**
     * @return the root objects this version holds
     */
    public List<Config> getConfigs()
    {
        return m_configs;
    }
}
