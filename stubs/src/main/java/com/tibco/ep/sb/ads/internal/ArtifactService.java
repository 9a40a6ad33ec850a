// Stand-in for the artifact deployment service: its replication settings and the artifacts configured on it.
package com.tibco.ep.sb.ads.internal;

import com.tibco.ep.sb.ads.ArtifactException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The artifact deployment service of this JVM.
 */
public class ArtifactService
{
    private static final Logger m_logger = LoggerFactory.getLogger(ArtifactService.class);
    private static final ArtifactService s_service = new ArtifactService();

    private final Map<List<String>, ArtifactRecord> m_artifacts = new HashMap<>();
    private long m_numberOfReplicaNodes;
    private String m_replicationNodePattern;
    private String m_artifactCacheDirectory;

    private ArtifactService()
    {
    }

    /**
     * @return the service of this JVM
     */
    public static ArtifactService getArtifactService()
    {
        return s_service;
    }

    /**
     * @return the number of nodes that each artifact is replicated to
     */
    public long getNumberOfReplicaNodes()
    {
        return m_numberOfReplicaNodes;
    }

    /**
     * @param numberOfReplicaNodes the number of nodes that each artifact is replicated to
     */
    public void setNumberOfReplicaNodes(long numberOfReplicaNodes)
    {
        m_logger.info("number of replica nodes set to {}", numberOfReplicaNodes);
        m_numberOfReplicaNodes = numberOfReplicaNodes;
    }

    /**
     * @return the pattern of the names of the nodes that artifacts are replicated to
     */
    public String getReplicationNodePattern()
    {
        return m_replicationNodePattern;
    }

    /**
     * @param replicationNodePattern the pattern of the names of the nodes that artifacts are replicated to
     */
    public void setReplicationNodePattern(String replicationNodePattern)
    {
        m_logger.info("replication node pattern set to {}", replicationNodePattern);
        m_replicationNodePattern = replicationNodePattern;
    }

    /**
     * @return the directory that artifacts are cached in
     */
    public String getArtifactCacheDirectory()
    {
        return m_artifactCacheDirectory;
    }

    /**
     * @param artifactCacheDirectory the directory that artifacts are cached in
     */
    public void setArtifactCacheDirectory(String artifactCacheDirectory)
    {
        m_logger.info("artifact cache directory set to {}", artifactCacheDirectory);
        m_artifactCacheDirectory = artifactCacheDirectory;
    }

    /**
     * Adds a configured artifact, replacing one of the same type, name and version.
     */
    synchronized void addConfiguredArtifact(ArtifactRecord record)
    {
        m_logger.info("artifact added: {}", record);
        m_artifacts.put(List.of(record.getType(), record.getName(), record.getVersion()), record);
    }

    /**
     * Removes a configured artifact.
     *
     * @param type the artifact's type
     * @param name its name
     * @param version its version
     */
    public synchronized void removeConfiguredArtifact(String type, String name, String version)
    {
        if (m_artifacts.remove(List.of(type, name, version)) != null)
        {
            m_logger.info("artifact removed: type={},name={},version={}", type, name, version);
        }
    }

    /**
     * Looks up a configured artifact.
     *
     * @param type the artifact's type
     * @param name its name
     * @param version its version
     * @return its record, null if it isn't configured
     */
    public synchronized ArtifactRecord getConfiguredArtifact(String type, String name, String version)
    {
        return m_artifacts.get(List.of(type, name, version));
    }

    /**
     * Calculates the SHA-256 checksum of an artifact's data.
     *
     * @param source the artifact's source, for errors
     * @param data its data, null if the source wasn't found
     * @return the checksum in hex
     * @throws ArtifactException if the data can't be read
     */
    public String calculateChecksum(String source, InputStream data) throws ArtifactException
    {
        if (data == null)
        {
            throw new ArtifactException("artifact " + source + " not found");
        }
        try
        {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data.readAllBytes()));
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            throw new ArtifactException("unable to read artifact " + source, e);
        }
    }

    /**
     * Checks that a cache directory is an existing, writable directory.
     *
     * @param directory the directory's path
     * @throws ArtifactException saying what it isn't
     */
    public void auditArtifactCacheDirectory(String directory) throws ArtifactException
    {
        File file = new File(directory);
        if (!file.exists())
        {
            throw new ArtifactException(directory + " does not exist");
        }
        if (!file.isDirectory())
        {
            throw new ArtifactException(directory + " is not a directory");
        }
        if (!file.canWrite())
        {
            throw new ArtifactException(directory + " is not writable");
        }
    }

    /**
     * Joins an exception's message and those of its causes with ": ".
     *
     * @param exception the exception
     * @return the joined messages
     */
    public static String getExceptionCauseString(Throwable exception)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(exception.getMessage()));
        for (Throwable cause = exception.getCause(); cause != null; cause = cause.getCause())
        {
            sb.append(": ").append(cause.getMessage());
        }
        return sb.toString();
    }
}
