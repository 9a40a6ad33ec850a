package com.tibco.ep.streambase.configuration.ads;

import com.tibco.ep.dtm.configuration.hocon.schema.SchemaInfoProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides the schema file for the artifacts configuration.
 */
public class ADSSchemaInfoProvider implements SchemaInfoProvider
{

	/**
	 * Creates a new schema info provider.
	 */
	public ADSSchemaInfoProvider()
	{
		
	}
	
	/**
	 * Returns the classpath-relative path of the schema.
	 * 
	 */
	@Override
	public Set<String> getSchemaResourcePaths()
	{
		// A new set is built on each call, holding the single Artifacts schema resource path.
		Set<String> paths = new HashSet<String>();
		paths.add("com/tibco/ep/streambase/configuration/ads/Artifacts.schema");
		return paths;
	}
}
