// Stand-in for the engine platform's configuration exception.
package com.kabira.platform.switchconfig;

/**
 * A configuration that can't be loaded or activated.
 */
public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong
     */
    public ConfigurationException(String message)
    {
        super(message);
    }
}
