// Stand-in for the engine host: starts and stops components and activates configurations on their notifiers.
package com.kabira.platform.component;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationLoader;
import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfigurationNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One engine: its components, and the active version of each configuration, by type and name.
 */
public class Engine
{
    private final List<Notifier> m_components;
    private final Map<List<String>, Version> m_active = new HashMap<>();

    private Engine(List<Notifier> components)
    {
        m_components = components;
    }

    /**
     * Starts an engine: names it, then initializes each component.
     *
     * @param engineName the engine's name
     * @param components its component notifiers
     * @return the started engine
     */
    public static Engine start(String engineName, Notifier... components)
    {
        System.setProperty("com.kabira.platform.engine.name", engineName);
        for (Notifier component : components)
        {
            component.postConfigurationInitialize();
        }
        return new Engine(List.of(components));
    }

    /**
     * Loads and audits a configuration, then activates it, replacing the active version of the
     * same type and name.
     *
     * @param text the configuration's HOCON text
     * @return the activated version
     * @throws ConfigurationException if it fails to load or its audit refuses it; nothing is activated
     */
    public Version activate(String text) throws ConfigurationException
    {
        Version version = ConfigurationLoader.load(text);
        Version old = m_active.get(List.of(version.type, version.groupId));
        List<StartupOnlyProcessedConfigurationNotifier> notifiers = notifiers(version.type);
        for (StartupOnlyProcessedConfigurationNotifier notifier : notifiers)
        {
            if (old != null)
            {
                notifier.auditReplace(old, version);
            }
            else
            {
                notifier.auditActivate(version);
            }
        }
        if (old != null)
        {
            for (StartupOnlyProcessedConfigurationNotifier notifier : notifiers)
            {
                notifier.deactivated(old);
            }
        }
        for (StartupOnlyProcessedConfigurationNotifier notifier : notifiers)
        {
            notifier.activated(version);
        }
        m_active.put(List.of(version.type, version.groupId), version);
        return version;
    }

    /**
     * Deactivates the active version of a configuration and forgets it.
     *
     * @param type the configuration's type
     * @param name the configuration's name
     */
    public void deactivate(String type, String name)
    {
        Version version = m_active.remove(List.of(type, name));
        if (version != null)
        {
            for (StartupOnlyProcessedConfigurationNotifier notifier : notifiers(type))
            {
                notifier.deactivated(version);
            }
        }
    }

    /**
     * Stops the engine: terminates each component.
     */
    public void stop()
    {
        for (Notifier component : m_components)
        {
            component.postConfigurationTerminate();
        }
    }

    /**
     * Returns the live notifiers of a configuration type.
     */
    private static List<StartupOnlyProcessedConfigurationNotifier> notifiers(String type)
    {
        List<StartupOnlyProcessedConfigurationNotifier> found
                = ManagedObject.extent(StartupOnlyProcessedConfigurationNotifier.class);
        found.removeIf(notifier -> !notifier.getConfigurationType().equals(type));
        return found;
    }
}
