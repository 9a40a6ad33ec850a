// Stand-in for the configuration service's base of configuration objects.
package com.tibco.ep.dtm.configuration.hocon.parser;

import com.kabira.platform.switchconfig.Config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of every configuration object; its public fields are filled from the configuration text.
 */
public class Configuration extends Config
{
    /**
     * Marks a field that the configuration text must set.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Mandatory
    {
    }
}
