/*
 * Audits and applies artifact declarations for the engine this code runs on, keeping the shared
 * ArtifactService and the ConfiguredArtifact records in step with the active configuration.
 * auditActivate, and auditReplace through it, checks each Artifacts configuration associated with
 * this engine. It collects every problem (cache directory, latest/state mismatch, duplicates,
 * missing or unreadable class-path resources, checksum clashes with artifacts already recorded)
 * and throws them as one ConfigurationException. On a non-administration engine, activated pushes
 * the replication settings to the service and records each artifact with its checksum, and
 * deactivated removes the records stored under the same engine, type, group and version key.
 */
package com.tibco.ep.streambase.configuration.ads;

import com.kabira.platform.LockMode;
import com.kabira.platform.ManagedObject;
import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfigurationNotifier;
import com.tibco.ep.sb.ads.ArtifactDescriptor;
import com.tibco.ep.sb.ads.ArtifactException;
import com.tibco.ep.sb.ads.internal.ArtifactManaged;
import com.tibco.ep.sb.ads.internal.ArtifactRecord;
import com.tibco.ep.sb.ads.internal.ArtifactService;
import com.tibco.ep.sb.ads.internal.ArtifactTarget;
import com.tibco.ep.sb.ads.internal.ConfiguredArtifact;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives and processes service configuration processing events.
 */
class ConfigurationNotifier extends StartupOnlyProcessedConfigurationNotifier
{
    /**
     * Read once when the class loads. It is compared with "System::administration" to skip
     * registration and relax resource checks, and it is the engine key under which
     * ConfiguredArtifact records are stored and later looked up.
     */
    private static final String ENGINE_NAME = System.getProperty("com.kabira.platform.engine.name");
    private static final Logger m_logger = LoggerFactory.getLogger(ConfigurationNotifier.class);
    /**
     * Constructs a new configuration notifier.
     */
    ConfigurationNotifier()
    {
        // The package name, which this class shares with Artifacts, Replication and
        // ArtifactDefinition, is handed to the superclass constructor.
        super(ConfigurationNotifier.class.getPackage().getName());
    }

    /**
     * Processes configuration activation, registering any configured artifacts.
     * 
     * @param version
     *        Configuration version to activate
     */
    @Override
    public void activated(Version version)
    {
        // Each config in the version is cast to Artifacts and handled only when the superclass
        // reports it associated with this engine; the administration engine then skips all
        // registration.
        for (Config config : version.getConfigs())
        {
            Artifacts artifactConfig = (Artifacts) config;

            if ((artifactConfig != null) &&
                    artifactConfig.isAssociatedWithEngine(
                        null, 
                        config.groupId, 
                        config.getType(), 
                        config.versionId)) 
            {                              
                if (!ENGINE_NAME.equals("System::administration"))
                {
                    m_logger.debug("activated executing on engine " + ENGINE_NAME);
                                        
                    // Replication settings reach the process-wide service before any artifact
                    // record is built. The cache directory is passed on only when non-empty, so
                    // the default "" leaves the service's directory untouched.
                    Replication replication = artifactConfig.replication;
                    ArtifactService service = ArtifactService.getArtifactService();
                    service.setNumberOfReplicaNodes(replication.numberOfReplicas);
                    service.setReplicationNodePattern(replication.nodePattern);
                    if (replication.artifactCacheDirectory != null && !replication.artifactCacheDirectory.isEmpty())
                    {
                       service.setArtifactCacheDirectory(replication.artifactCacheDirectory);                        
                    }                    
                    
                    if (artifactConfig.artifacts != null)
                    {
                        // Each declaration becomes one ArtifactRecord; declarations are handled in
                        // array order and independently, so one failing entry does not stop the
                        // rest.
                        for (ArtifactDefinition artifactDef : artifactConfig.artifacts)
                        {           
                             String artifactType = artifactDef.type;
                             String artifactName = artifactDef.name;
                             String artifactVersion = artifactDef.version;


                            String artifactMetadata = ""; // Metadata optional for the configuration schema, but never
                                                          // actually null
                            if (artifactDef.artifactMetadata != null)
                            {
                                // Metadata is read from the class path by resource name. A read
                                // failure is logged and the continue drops this artifact entirely,
                                // so it is never recorded while later entries still are.
                                try (InputStream artifactMetadataStream = getClass().getClassLoader()
                                        .getResourceAsStream(artifactDef.artifactMetadata))
                                {
                                    artifactMetadata = ArtifactTarget.loadArtifactDataFromStream(artifactMetadataStream);
                                }
                                catch (IOException e)
                                {
                                    m_logger.warn("Unable to read artifact's metadata from "
                                            + artifactDef.artifactMetadata + ": " + e.getMessage());
                                    continue;
                                }
                            }
                            // The record is keyed by the declared type, name and version, the same
                            // triple auditActivate uses for its duplicate and conflict checks.
                            ArtifactRecord artifactDataAndAttributes = new ArtifactRecord(artifactType, artifactName,
                                    artifactVersion);
                            artifactDataAndAttributes.setResourcePath(artifactDef.artifactSource);
                            artifactDataAndAttributes.setMetadata(artifactMetadata);
                            artifactDataAndAttributes.setEncoding(artifactDef.encoding); 
                                                        
                            // Only ACTIVE maps to ACTIVE; with assertions disabled, any other
                            // value falls to INACTIVE, which the assert documents as the only
                            // other enum constant.
                            if (artifactDef.state == ArtifactDefinition.State.ACTIVE)
                              artifactDataAndAttributes.setState(ArtifactManaged.State.ACTIVE);
                            else
                            {
                                assert(artifactDef.state == ArtifactDefinition.State.INACTIVE);
                                artifactDataAndAttributes.setState(ArtifactManaged.State.INACTIVE);
                            }
                            
                            artifactDataAndAttributes.setLatest(artifactDef.latest);
                                                        
                            // Checksum failure is not fatal here: the record is still stored with
                            // a null checksum, and auditActivate's conflict loop ignores records
                            // whose checksum is null.
                            try (InputStream artifactDataStream = getClass().getClassLoader()
                                    .getResourceAsStream(artifactDef.artifactSource))
                            {
                                String checksum = service.calculateChecksum(artifactDef.artifactSource, artifactDataStream);
                                artifactDataAndAttributes.setChecksum(checksum);
                            }
                            catch (IOException | ArtifactException e)
                            {
                                m_logger.warn("Unable to compute checksum for {}: {}.", artifactDef.artifactSource, e.getMessage());
                                artifactDataAndAttributes.setChecksum(null);
                            }                            
                            
                            
                            // Stored under engine name, configuration type, group id and version
                            // id; deactivated looks records up with the same four values, so these
                            // arguments must stay aligned with that call.
                            ConfiguredArtifact.addArtifactRecord(ENGINE_NAME, 
                                    config.getType(), 
                                    config.groupId,
                                    config.versionId, 
                                    artifactDataAndAttributes);
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Processes configuration audit for the new version.
     * 
     * @param version
     *        Configuration version to audit
     * @throws ConfigurationException
     *         if audit processing encountered an error which prohibits activating the configuration
     */
    @Override
    public void auditActivate(Version version) throws ConfigurationException
    {
            // Runs the superclass audit first; its exception, if any, ends the audit before the
            // artifact checks below.
            m_logger.debug("auditActivate executing on engine " + ENGINE_NAME);
            
            super.auditActivate(version);
            
            // Errors are gathered rather than thrown at the first one, so a single exception
            // reports every problem found across all configs in the version.
            List<String> errors = new ArrayList<>();
    
            for (Config config : version.getConfigs())
            {
                Artifacts artifactConfig = (Artifacts) config;
    
                // Same association filter as activated, but here the administration engine is not
                // excluded, so its audits still run with looser resource rules.
                if ((artifactConfig != null) &&
                        artifactConfig.isAssociatedWithEngine(
                            null, 
                            config.groupId, 
                            config.getType(), 
                            config.versionId)) 
                {              
                    m_logger.debug("auditActivate associated with engine " + ENGINE_NAME);
                                        
                    // Only the cache directory is audited; numberOfReplicas and nodePattern pass
                    // through unchecked.
                    auditReplicationConfig(artifactConfig, errors);
                    
                    if (artifactConfig.artifacts != null)
                    {
                        // Both lists live per configuration, so duplicates spread across different
                        // configurations are not caught by these two checks.
                        List<ArtifactDescriptor> artifactsSeen = new ArrayList<>();
                        List<ArtifactDescriptor> latestArtifacts = new ArrayList<>();
                        for (ArtifactDefinition artifactDef : artifactConfig.artifacts)
                        {
                             String artifactType = artifactDef.type;
                             String artifactName = artifactDef.name;
                             String artifactVersion = artifactDef.version;
                             // Built once per declaration and prefixed to each error it raises, so
                             // every message names the offending artifact.
                             String artifactId = getIdString(artifactDef);
                             
                             m_logger.debug("processing artifact: " + artifactType + "," + artifactName + "," + artifactVersion);
                             
                             // These asserts only fire with assertions enabled; otherwise an empty
                             // type, name or version continues through the audit.
                             assert(artifactType.length() > 0);
                             assert(artifactName.length() > 0);
                             assert(artifactVersion.length() > 0);
                             
                             // For example latest=true left with the default INACTIVE state is
                             // rejected, since latest requires ACTIVE.
                             if (artifactDef.latest && artifactDef.state != ArtifactDefinition.State.ACTIVE)
                             {
                                 addError(errors, artifactId, "the latest field can be set to true only when the state field is set to ACTIVE.");
                             }
                             
                             // safeguard against multiple entries of the same artifact in the same configuration
                             boolean duplicateFound = false;
                             // Linear scan over earlier declarations; the first occurrence is
                             // kept, and each later identical type/name/version adds one error, so
                             // three identical entries yield two errors.
                             ArtifactDescriptor thisArtifact = new ArtifactDescriptor(artifactType,artifactName,artifactVersion);   
                             for (ArtifactDescriptor artifactDescriptor : artifactsSeen)
                             {
                                 if (thisArtifact.getType().equals(artifactDescriptor.getType()) && thisArtifact.getName().equals(artifactDescriptor.getName())
                                            && thisArtifact.getVersion().equals(artifactDescriptor.getVersion()))
                                 {
                                     duplicateFound = true;
                                     addError(errors, artifactId, "artifact appears multiple times in the configuration");
                                     break;
                                 }
                             }
                             if (!duplicateFound)
                             {
                                 artifactsSeen.add(thisArtifact);
                             }                             
                             
                             // safeguard against multiple entries of the same artifact with latest=true in the same configuration
                             if (artifactDef.latest)
                             {
                                 boolean duplicateLatestFound = false;                                 
                                 // Compares type and name only, ignoring version: declarations (t,
                                 // n, 1) and (t, n, 2) both marked latest report an error on the
                                 // second.
                                 for (ArtifactDescriptor artifactDescriptor : latestArtifacts)
                                 {
                                     if (thisArtifact.getType().equals(artifactDescriptor.getType()) && thisArtifact.getName().equals(artifactDescriptor.getName()))
                                     {
                                         duplicateLatestFound = true;
                                         addError(errors, artifactId, "only one artifact with type=" + thisArtifact.getType() + " and name=" + thisArtifact.getName() + " can set the latest field to true");
                                         break;
                                     }
                                 }
                                 if (!duplicateLatestFound)
                                 {
                                     latestArtifacts.add(thisArtifact);
                                 }                                   
                             }
                             
                             // getResourceAsStream yields null for a missing resource, and
                             // try-with-resources skips closing a null stream, so the null branch
                             // below is reached safely.
                             try (InputStream artifactDataStream = getClass().getClassLoader()
                                     .getResourceAsStream(artifactDef.artifactSource))                            
                            {
                                 if (artifactDataStream == null)
                                 {
                                     // on the administration engine it's OK that resources like this can't be found
                                     if (!ENGINE_NAME.equals("System::administration"))
                                     {
                                         // On an application engine the source must be on its own
                                         // class path; a missing one always fails the audit.
                                         addError(errors, artifactId, "artifact " + artifactDef.artifactSource + " not found in the class path of engine " + ENGINE_NAME);
                                     }
                                     // allow for the case where there are no application engines available yet
                                     // and this resource can only come from one of them
                                     else if (ManagedObject.cardinality(ConfigurationNotifier.class) == 1)
                                     {
                                         addError(errors, artifactId, "artifact " + artifactDef.artifactSource + " not found in the class path of engine " + ENGINE_NAME + " and no application engines are available to process this configuration.");                                              
                                     }
                                 }                                 
                                 else
                                 {                                 
                                     // The new checksum is compared with every record already kept
                                     // for the same type, name and version. A mismatch is an error
                                     // only when that record belongs to a configuration whose name
                                     // differs from version.groupId, so the same configuration
                                     // name may bring changed data.
                                     String checksum = ArtifactService.getArtifactService().calculateChecksum(artifactDef.artifactSource, artifactDataStream);
                                     for (ConfiguredArtifact configuredArtifact : ConfiguredArtifact.getForArtifact(artifactDef.type, artifactDef.name, artifactDef.version))
                                     {                                     
                                         // Records stored with a null checksum (see activated)
                                         // cannot be compared and never raise a conflict.
                                         if (configuredArtifact.getChecksum() != null)
                                         {
                                             if (!checksum.equals(configuredArtifact.getChecksum()))
                                             {                       
                                                 if (!configuredArtifact.getConfigurationName().equals(version.groupId))
                                                 { 
                                                     addError(errors, artifactId, "this artifact has already been configured with different data by configuration type=" + 
                                                             configuredArtifact.getConfigurationType() + " name=" + configuredArtifact.getConfigurationName() + " version=" + configuredArtifact.getConfigurationVersion());                                                 
                                                 }
                                             }                                             
                                         }
                                     }                                
                                 }
                            }
                            catch (IOException | ArtifactException e)
                            {
                                // Read or checksum failures on the source become audit errors
                                // here, whereas activated only logs them.
                                addError(errors, artifactId, "unable to read artifact data: " + e.getMessage());
                            }

                            if (artifactDef.artifactMetadata != null) 
                            {
                                // Existence is tested with getResource first so a missing metadata
                                // file gets its own message, separate from one that exists but
                                // cannot be read.
                                URL metadataURL = getClass().getClassLoader().getResource(artifactDef.artifactMetadata);
                                if (metadataURL == null)
                                {
                                    // on the administration engine it's OK that resources like this can't be found
                                    if (!ENGINE_NAME.equals("System::administration"))
                                    {
                                        addError(errors, artifactId, "artifact metadata " + artifactDef.artifactMetadata + " not found in the class path of engine " + ENGINE_NAME);
                                    }
                                    // allow for the case where there are no application engines available yet
                                    // and this resource can only come from one of them
                                    else if (ManagedObject.cardinality(ConfigurationNotifier.class) == 1)
                                    {
                                        addError(errors, artifactId, "artifact metadata " + artifactDef.artifactMetadata + " not found in the class path of engine " + ENGINE_NAME + " and no application engines are available to process this configuration.");                                              
                                    }
                                }
                                else
                                {
                                    try (InputStream artifactMetadataStream = getClass().getClassLoader()
                                            .getResourceAsStream(artifactDef.artifactMetadata))
                                    {
                                        // The loaded text is discarded; this only proves the
                                        // metadata stream reads without an IOException before
                                        // activation relies on it.
                                        ArtifactTarget.loadArtifactDataFromStream(artifactMetadataStream);
                                    }
                                    catch (IOException e)
                                    {
                                        addError(errors, artifactId, "unable to read artifact metadata: " + e.getMessage());
                                    }
                                }
                            }                   
                        }
                    }     
                }
                else
                {
                    // Configs for other engines are skipped without any check.
                    m_logger.debug("auditActivate NOT associated with engine " + ENGINE_NAME);                    
                }
            }
            
            // Errors are joined with single spaces, e.g. ["ERROR: a", "ERROR: b"] becomes "ERROR:
            // a ERROR: b", and thrown as one exception that blocks activation.
            if (errors.size() > 0) {
                StringBuilder exceptionMessage = new StringBuilder();
                
                for (String error : errors)
                {
                    if (exceptionMessage.length() > 0) exceptionMessage.append(" ");
                    exceptionMessage.append(error);
                }
                
                throw new ConfigurationException(exceptionMessage.toString());
            }
        }

    /**
     * Adds at most one error, prefixed with "ERROR:" but without an artifact id because it
     * concerns the whole configuration. An empty or null directory is skipped, matching activated,
     * which only sets a non-empty directory.
     */
    private void auditReplicationConfig(Artifacts artifactConfig, List<String> errors)
    {
        Replication replication = artifactConfig.replication;
        
        ArtifactService service = ArtifactService.getArtifactService();
        if (replication.artifactCacheDirectory != null && !replication.artifactCacheDirectory.isEmpty())
        {
            try
            {
                service.auditArtifactCacheDirectory(replication.artifactCacheDirectory);
            }
            catch (ArtifactException e)
            {
                errors.add("ERROR: invalid setting for Replication.artifactCacheDirectory : " + ArtifactService.getExceptionCauseString(e));
            }
        }
    }

    /**
     * Builds the identifier used in error text, e.g. type "t", name "n", version "1" gives
     * "type=t,name=n,version=1".
     */
    private String getIdString(ArtifactDefinition artifactDef)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("type=");
        sb.append(artifactDef.type);
        sb.append(",name=");
        sb.append(artifactDef.name);
        sb.append(",version=");
        sb.append(artifactDef.version);        
        return sb.toString();
    }
    
    /**
     * Formats one entry, e.g. "ERROR: type=t,name=n,version=1: artifact appears multiple times in
     * the configuration".
     */
    private void addError(List<String> errors, String artifactId, String errorMessage)
    {
        errors.add("ERROR: " + artifactId + ": " + errorMessage);
    }

    /**
     * Processes configuration audit for the new version. In addition to performing the ordinary configuration audit
     * processing, this audits the activating configuration.
     * 
     * @param deactivating
     *        Current configuration version, which will be deactivated after audit
     * @param activating
     *        Configuration which is being audited
     * @throws ConfigurationException
     *         if audit processing encountered an error which prohibits activating the configuration
     */
    @Override
    public void auditReplace(Version deactivating, Version activating) throws ConfigurationException
    {
        // After the superclass check, the activating version is audited exactly as a first
        // activation would be.
        super.auditReplace(deactivating, activating);
        
        auditActivate(activating);
    }

    @Override
    public void deactivated(Version version)
    {
        // Mirrors activated: same association filter, and the administration engine, which
        // recorded nothing, removes nothing.
        for (Config config : version.getConfigs())
        {
            Artifacts artifactConfig = (Artifacts) config;
            
            if ((artifactConfig != null) &&
                    artifactConfig.isAssociatedWithEngine(
                        null,
                        config.groupId, 
                        config.getType(), 
                        config.versionId)) 
            {                              
                if (!ENGINE_NAME.equals("System::administration"))
                {
                    ArtifactService service = ArtifactService.getArtifactService();
                    // Looks up records under the same four-part key activated stored them with;
                    // the write lock is taken because each record is deleted inside the loop.
                    for (ConfiguredArtifact configuredArtifact : ConfiguredArtifact.getForConfigVersion(ENGINE_NAME, config.getType(), config.groupId, config.versionId, LockMode.WRITELOCK))
                    {
                        // Each artifact is withdrawn from the service by type, name and version
                        // before its record is deleted.
                        service.removeConfiguredArtifact(configuredArtifact.getArtifactType(),
                                configuredArtifact.getArtifactName(),
                                configuredArtifact.getArtifactVersion()
                                );
                        ConfiguredArtifact.removeRecord(configuredArtifact);
                    }
                }
            }
        }
    }    
}
