// Stand-in for the configuration service's notifier base; it has no audit of its own.
package com.tibco.ep.dtm.configuration.hocon.parser;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;

/**
 * Receives the configuration events of one configuration type while it is live.
 */
public class StartupOnlyProcessedConfigurationNotifier extends ManagedObject
{
    private final String m_configurationType;

    /**
     * Registers a notifier for a configuration type.
     *
     * @param configurationType the type it serves
     */
    public StartupOnlyProcessedConfigurationNotifier(String configurationType)
    {
        m_configurationType = configurationType;
    }

    /**
     * @return the configuration type it serves
     */
    public String getConfigurationType()
    {
        return m_configurationType;
    }

    /**
     * Audits a version before its activation.
     *
     * @param version the version
     * @throws ConfigurationException if it can't be activated
     */
    public void auditActivate(Version version) throws ConfigurationException
    {
    }

    /**
     * Audits a version before it replaces the active one.
     *
     * @param deactivating the active version
     * @param activating the new version
     * @throws ConfigurationException if it can't be activated
     */
    public void auditReplace(Version deactivating, Version activating) throws ConfigurationException
    {
    }

    /**
     * Called once a version is active.
     *
     * @param version the version
     */
    public void activated(Version version)
    {
    }

    /**
     * Called once a version is no longer active.
     *
     * @param version the version
     */
    public void deactivated(Version version)
    {
    }
}
