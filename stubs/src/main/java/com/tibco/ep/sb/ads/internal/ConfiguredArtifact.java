// Stand-in for the artifact deployment service's record of which configuration configured an artifact.
package com.tibco.ep.sb.ads.internal;

import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;

import java.util.List;
import java.util.function.Predicate;

/**
 * One artifact configured by one configuration version on one engine, kept as a managed object.
 */
public class ConfiguredArtifact extends ManagedObject
{
    private final String m_engineName;
    private final String m_configurationType;
    private final String m_configurationName;
    private final String m_configurationVersion;
    private final ArtifactRecord m_record;

    private ConfiguredArtifact(String engineName, String type, String name, String version, ArtifactRecord record)
    {
        m_engineName = engineName;
        m_configurationType = type;
        m_configurationName = name;
        m_configurationVersion = version;
        m_record = record;
    }

    /**
     * Records an artifact configured by a configuration version and adds it to the service.
     *
     * @param engineName the engine's name
     * @param type the configuration's type
     * @param name the configuration's name
     * @param version the configuration's version
     * @param record the artifact
     */
    public static void addArtifactRecord(String engineName, String type, String name, String version,
            ArtifactRecord record)
    {
        new ConfiguredArtifact(engineName, type, name, version, record);
        ArtifactService.getArtifactService().addConfiguredArtifact(record);
    }

    /**
     * @param type the artifact's type
     * @param name its name
     * @param version its version
     * @return a new list of the records of that artifact
     */
    public static List<ConfiguredArtifact> getForArtifact(String type, String name, String version)
    {
        return find(ca -> ca.getArtifactType().equals(type) && ca.getArtifactName().equals(name)
                && ca.getArtifactVersion().equals(version));
    }

    /**
     * @param engineName the engine's name
     * @param type the configuration's type
     * @param name the configuration's name
     * @param version the configuration's version
     * @param lockMode the lock taken on them
     * @return a new list of the records of that configuration version on that engine
     */
    public static List<ConfiguredArtifact> getForConfigVersion(String engineName, String type, String name,
            String version, LockMode lockMode)
    {
        // This stub ignores lockMode and takes no lock on the records it finds, while the
        // parameter stands for the lock that the service takes on them.
        return find(ca -> ca.m_engineName.equals(engineName) && ca.m_configurationType.equals(type)
                && ca.m_configurationName.equals(name) && ca.m_configurationVersion.equals(version));
    }

    /**
     * Returns a new list of the records that match.
     */
    private static List<ConfiguredArtifact> find(Predicate<ConfiguredArtifact> match)
    {
        List<ConfiguredArtifact> found = ManagedObject.extent(ConfiguredArtifact.class);
        found.removeIf(match.negate());
        return found;
    }

    /**
     * Deletes a record.
     *
     * @param record the record
     */
    public static void removeRecord(ConfiguredArtifact record)
    {
        ManagedObject.delete(record);
    }

    /**
     * @return the configuration's type
     */
    public String getConfigurationType()
    {
        return m_configurationType;
    }

    /**
     * @return the configuration's name
     */
    public String getConfigurationName()
    {
        return m_configurationName;
    }

    /**
     * @return the configuration's version
     */
    public String getConfigurationVersion()
    {
        return m_configurationVersion;
    }

    /**
     * @return the artifact's type
     */
    public String getArtifactType()
    {
        return m_record.getType();
    }

    /**
     * @return the artifact's name
     */
    public String getArtifactName()
    {
        return m_record.getName();
    }

    /**
     * @return the artifact's version
     */
    public String getArtifactVersion()
    {
        return m_record.getVersion();
    }

    /**
     * @return the checksum of the artifact's data
     */
    public String getChecksum()
    {
        return m_record.getChecksum();
    }
}
