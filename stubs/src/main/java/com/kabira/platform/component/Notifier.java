// Stand-in for the engine platform's component notifier, which the engine calls at start and stop.
package com.kabira.platform.component;

/**
 * Component notifier: the engine calls it after configuration is initialized and terminated.
 */
public abstract class Notifier
{
    /**
     * Called at engine start, after configuration is initialized.
     */
    protected void postConfigurationInitialize()
    {
    }

    /**
     * Called at engine stop, after configuration is terminated.
     */
    protected void postConfigurationTerminate()
    {
    }
}
