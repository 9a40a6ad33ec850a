/*
 * Checks the artifacts configuration on an engine named System::administration. Activating it
 * there registers no artifact and sets no replication node pattern, and a missing artifact source
 * is refused only while no second engine is running. Each test starts its own engine, and the
 * teardown deactivates c1 and stops the engine.
 */
package com.tibco.ep.streambase.configuration.ads;

import static com.tibco.ep.streambase.configuration.ads.ApplicationEngineTest.TYPE;
import static com.tibco.ep.streambase.configuration.ads.ApplicationEngineTest.conf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kabira.platform.component.Engine;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.sb.ads.internal.ArtifactService;
import com.tibco.ep.sb.ads.internal.ConfiguredArtifact;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The artifacts configuration on the administration engine, which only audits.
 */
class AdministrationEngineTest
{
    private static final String ADMINISTRATION = "System::administration";
    private Engine m_engine;

    @BeforeEach
    void start()
    {
        m_engine = Engine.start(ADMINISTRATION, new ComponentNotifier());
    }

    @AfterEach
    void stop()
    {
        // Runs even when c1 never became active, as after the refused activation.
        m_engine.deactivate(TYPE, "c1");
        m_engine.stop();
    }

    @Test
    void activationRegistersNothing() throws Exception
    {
        m_engine.activate(conf("c1", "1", "artifacts = [{type = t, name = a, version = \"1\", artifactSource = \"test-artifacts/a.txt\"}]"));

        assertTrue(ConfiguredArtifact.getForArtifact("t", "a", "1").isEmpty());
        assertNull(ArtifactService.getArtifactService().getReplicationNodePattern());
    }

    @Test
    void missingSourceIsAnErrorOnlyWhileNoApplicationEngineIsThere() throws Exception
    {
        String missing = conf("c1", "1", "artifacts = [{type = t, name = a, version = \"1\", artifactSource = none.txt}]");
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> m_engine.activate(missing));
        // Only the tail is checked, since the message may begin with other text; passing the
        // message lets a failure show it in full.
        assertTrue(e.getMessage().endsWith("artifact none.txt not found in the class path of engine " + ADMINISTRATION
                + " and no application engines are available to process this configuration."), e.getMessage());

        // While this second engine with its own ComponentNotifier runs, the same text refused
        // above is accepted. It is stopped before the teardown stops the first engine.
        Engine application = Engine.start(ADMINISTRATION, new ComponentNotifier());
        m_engine.activate(missing);
        application.stop();
    }
}
