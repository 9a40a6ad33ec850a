/*
 * Ties the ConfigurationNotifier's lifetime to the component's configuration phase, creating it
 * after configuration initializes and deleting it after configuration terminates.
 */
package com.tibco.ep.streambase.configuration.ads;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.component.Notifier;

public class ComponentNotifier extends Notifier
{
    private ConfigurationNotifier configurationNotifier;
    
    @Override
    protected void postConfigurationInitialize()
    {
        configurationNotifier = new ConfigurationNotifier();
    }
    
    @Override
    protected void postConfigurationTerminate()
    {
        // The notifier is a managed object, so it is removed explicitly with ManagedObject.delete.
        ManagedObject.delete(configurationNotifier);
    }
}
