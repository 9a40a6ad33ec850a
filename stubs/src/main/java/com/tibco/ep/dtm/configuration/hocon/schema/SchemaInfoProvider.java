// Stand-in for the configuration service's schema provider interface, found through ServiceLoader.
package com.tibco.ep.dtm.configuration.hocon.schema;

import java.util.Set;

/**
 * Hands the configuration service the schemas of a plug-in.
 */
public interface SchemaInfoProvider
{
    /**
     * @return the class path resource paths of the schemas
     */
    Set<String> getSchemaResourcePaths();
}
