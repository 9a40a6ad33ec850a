/*
 * Drives the artifacts configuration through an engine named node-a and checks what
 * ArtifactService and ConfiguredArtifact hold after each step. The steps are activation with
 * replication, one exception gathering every audit error, a mandatory field refused at load, a
 * conflict between two configurations, replacement by a new version, deactivation and the
 * ConfigurationNotifier's life. Each test gets its own engine and temporary directory, and the
 * teardown deactivates c1 and stops the engine.
 */
package com.tibco.ep.streambase.configuration.ads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.component.Engine;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.sb.ads.internal.ArtifactManaged;
import com.tibco.ep.sb.ads.internal.ArtifactRecord;
import com.tibco.ep.sb.ads.internal.ArtifactService;
import com.tibco.ep.sb.ads.internal.ConfiguredArtifact;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The artifacts configuration on an application engine, driven as the engine drives it.
 */
class ApplicationEngineTest
{
    static final String TYPE = "com.tibco.ep.streambase.configuration.ads";
    /**
     * Expected checksums of test-artifacts/a.txt and test-artifacts/b.txt. They differ, which lets
     * the replacement test tell which source a record came from.
     */
    private static final String SHA_A = "b6a98d9ce9a2d9149288fa3df42d377c3e42737afdcdaf714e33c0a100b51060";
    private static final String SHA_B = "f2c82decdd7181cf98945929a62598db7e6b477e11f6e0eb0ae97020eff151ad";
    /**
     * Left without its closing brace so callers can add fields first: ARTIFACT_A + ", state =
     * ACTIVE}" or just ARTIFACT_A + "}" makes a whole entry.
     */
    private static final String ARTIFACT_A = "{type = t, name = a, version = \"1\", artifactSource = \"test-artifacts/a.txt\"";
    /**
     * Same type, name and version as ARTIFACT_A but another source, so it is the same artifact
     * with different data; it is already closed.
     */
    private static final String ARTIFACT_B = "{type = t, name = a, version = \"1\", artifactSource = \"test-artifacts/b.txt\"}";

    private final ArtifactService m_service = ArtifactService.getArtifactService();
    private Engine m_engine;

    /**
     * JUnit gives each test a fresh directory, which serves as a valid cache directory and as room
     * for a plain file.
     */
    @TempDir
    Path m_directory;

    /**
     * Builds a configuration's text from its name, version and the body of its Artifacts object.
     */
    static String conf(String name, String version, String body)
    {
        // For conf("c1", "1", "artifacts = []") the text is name = c1, version = "1", type = TYPE
        // in quotes, configuration.Artifacts = {artifacts = []}. The dotted key nests Artifacts
        // under configuration.
        return "name = " + name + ", version = \"" + version + "\", type = \"" + TYPE
                + "\", configuration.Artifacts = {" + body + "}";
    }

    @BeforeEach
    void start()
    {
        m_engine = Engine.start("node-a", new ComponentNotifier());
    }

    @AfterEach
    void stop()
    {
        m_engine.deactivate(TYPE, "c1");
        m_engine.stop();
    }

    @Test
    void activationAppliesReplicationAndRegistersArtifacts() throws Exception
    {
        // Artifact a sets metadata, ACTIVE and latest, while b sets only an encoding, so b's
        // record shows the defaults.
        m_engine.activate(conf("c1", "1", "artifacts = [" + ARTIFACT_A
                + ", artifactMetadata = \"test-artifacts/a.meta\", state = ACTIVE, latest = true},"
                + " {type = t, name = b, version = \"1\", artifactSource = \"test-artifacts/b.txt\", encoding = \"UTF-8\"}],"
                + " replication = {numberOfReplicas = 5, nodePattern = \"n.*\", artifactCacheDirectory = \"" + m_directory + "\"}"));

        assertEquals(5, m_service.getNumberOfReplicaNodes());
        assertEquals("n.*", m_service.getReplicationNodePattern());
        assertEquals(m_directory.toString(), m_service.getArtifactCacheDirectory());
        ArtifactRecord a = m_service.getConfiguredArtifact("t", "a", "1");
        // Fields left unset read as empty strings, INACTIVE and false, as b shows.
        assertEquals(List.of(SHA_A, "owner=test\n", "", ArtifactManaged.State.ACTIVE, true),
                List.of(a.getChecksum(), a.getMetadata(), a.getEncoding(), a.getState(), a.isLatest()));
        ArtifactRecord b = m_service.getConfiguredArtifact("t", "b", "1");
        assertEquals(List.of(SHA_B, "", "UTF-8", ArtifactManaged.State.INACTIVE, false),
                List.of(b.getChecksum(), b.getMetadata(), b.getEncoding(), b.getState(), b.isLatest()));
        // Each record names the configuration that set the artifact.
        ConfiguredArtifact configured = ConfiguredArtifact.getForArtifact("t", "a", "1").get(0);
        assertEquals(List.of(TYPE, "c1", "1"), List.of(configured.getConfigurationType(),
                configured.getConfigurationName(), configured.getConfigurationVersion()));
    }

    @Test
    void auditCollectsEveryErrorAndLoadRefusesMissingMandatoryField() throws Exception
    {
        // A plain file, so the cache directory setting does not point at a directory.
        Path file = Files.createFile(m_directory.resolve("file"));
        // Entries one and two repeat t/a/1, and entries one and three both set latest for t/a.
        // Entry c sets latest without a state and names a source and metadata that don't exist.
        // One text trips every audit rule at once.
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> m_engine.activate(conf("c1", "1",
                "artifacts = [" + ARTIFACT_A + ", state = ACTIVE, latest = true}, " + ARTIFACT_A + "},"
                + " {type = t, name = a, version = \"2\", artifactSource = \"test-artifacts/a.txt\", state = ACTIVE, latest = true},"
                + " {type = t, name = c, version = \"1\", artifactSource = none.txt, artifactMetadata = none.meta, latest = true}],"
                + " replication.artifactCacheDirectory = \"" + file + "\"")));

        for (String error : List.of("ERROR: invalid setting for Replication.artifactCacheDirectory : " + file + " is not a directory",
                "ERROR: type=t,name=a,version=1: artifact appears multiple times in the configuration",
                "ERROR: type=t,name=a,version=2: only one artifact with type=t and name=a can set the latest field to true",
                "ERROR: type=t,name=c,version=1: the latest field can be set to true only when the state field is set to ACTIVE.",
                "ERROR: type=t,name=c,version=1: artifact none.txt not found in the class path of engine node-a",
                "ERROR: type=t,name=c,version=1: artifact metadata none.meta not found in the class path of engine node-a"))
        {
            // Uses contains, not equals, because all six errors arrive together in one message.
            assertTrue(e.getMessage().contains(error), e.getMessage());
        }
        // A refused audit leaves no artifact and no record behind.
        assertNull(m_service.getConfiguredArtifact("t", "a", "1"));
        assertTrue(ConfiguredArtifact.getForArtifact("t", "a", "1").isEmpty());

        // Leaving out version fails while loading, before any audit, and gives exactly this one
        // message.
        e = assertThrows(ConfigurationException.class, () -> m_engine.activate(conf("c1", "1",
                "artifacts = [{type = t, name = a, artifactSource = \"test-artifacts/a.txt\"}]")));
        assertEquals("Artifacts.artifacts[0].version: mandatory field is missing", e.getMessage());
    }

    @Test
    void otherConfigurationConflictsAndNewVersionReplaces() throws Exception
    {
        m_engine.activate(conf("c1", "1", "artifacts = [" + ARTIFACT_A + "}]"));

        // c2 claims t/a/1 with b.txt while c1 holds it with a.txt. The message names c1's type,
        // name and version.
        ConfigurationException e = assertThrows(ConfigurationException.class,
                () -> m_engine.activate(conf("c2", "1", "artifacts = [" + ARTIFACT_B + "]")));
        assertTrue(e.getMessage().endsWith("this artifact has already been configured with different data by configuration type="
                + TYPE + " name=c1 version=1"), e.getMessage());

        // A new version of c1 itself may change the artifact's data. Afterwards only one record
        // remains, now from version 2 with b.txt's checksum.
        m_engine.activate(conf("c1", "2", "artifacts = [" + ARTIFACT_B + "]"));
        List<ConfiguredArtifact> records = ConfiguredArtifact.getForArtifact("t", "a", "1");
        assertEquals(1, records.size());
        assertEquals(List.of("2", SHA_B), List.of(records.get(0).getConfigurationVersion(), records.get(0).getChecksum()));
    }

    @Test
    void deactivationRemovesRecordsAndArtifacts() throws Exception
    {
        m_engine.activate(conf("c1", "1", "artifacts = [" + ARTIFACT_A + "}]"));

        m_engine.deactivate(TYPE, "c1");

        assertTrue(ConfiguredArtifact.getForArtifact("t", "a", "1").isEmpty());
        assertNull(m_service.getConfiguredArtifact("t", "a", "1"));
    }

    @Test
    void startCreatesAndStopDeletesTheConfigurationNotifier()
    {
        assertEquals(1, ManagedObject.cardinality(ConfigurationNotifier.class));

        // The teardown deactivates and stops this engine again, so a second stop must not fail.
        m_engine.stop();

        assertEquals(0, ManagedObject.cardinality(ConfigurationNotifier.class));
    }
}
