// Stand-in for the configuration service's loader: reads a configuration's HOCON text into its root objects.
package com.tibco.ep.dtm.configuration.hocon.parser;

import com.kabira.platform.switchconfig.Config;
import com.kabira.platform.switchconfig.ConfigurationException;
import com.kabira.platform.switchconfig.Version;
import com.tibco.ep.dtm.configuration.hocon.schema.SchemaInfoProvider;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Loads a configuration's text: finds its type's schema through the schema providers, creates
 * the root objects that the schema names and fills their public fields.
 */
public final class ConfigurationLoader
{
    private ConfigurationLoader()
    {
    }

    /**
     * Loads one version of a configuration.
     *
     * @param text HOCON text with name, version, type and configuration
     * @return the loaded version
     * @throws ConfigurationException if the text or its values don't fit the schema
     */
    public static Version load(String text) throws ConfigurationException
    {
        try
        {
            com.typesafe.config.Config hocon = ConfigFactory.parseString(text);
            String type = hocon.getString("type");
            String name = hocon.getString("name");
            String version = hocon.getString("version");
            Map<String, Object> roots = findRoots(type);
            ConfigObject configuration = hocon.getObject("configuration");
            List<Config> configs = new ArrayList<>();
            for (String root : configuration.keySet())
            {
                if (!roots.containsKey(root))
                {
                    throw new ConfigurationException("configuration type " + type + " has no root object " + root);
                }
                Config config = (Config) create(Class.forName((String) roots.get(root)),
                        configuration.toConfig().getConfig(root), root);
                config.groupId = name;
                config.versionId = version;
                config.setType(type);
                configs.add(config);
            }
            return new Version(type, name, version, configs);
        }
        catch (ConfigException | ClassNotFoundException e)
        {
            throw new ConfigurationException(e.getMessage());
        }
    }

    /**
     * Returns the root objects, by name, of the schema of a configuration type.
     */
    private static Map<String, Object> findRoots(String type) throws ConfigurationException
    {
        for (SchemaInfoProvider provider : ServiceLoader.load(SchemaInfoProvider.class))
        {
            for (String path : provider.getSchemaResourcePaths())
            {
                com.typesafe.config.Config schema = ConfigFactory.parseResources(provider.getClass().getClassLoader(),
                        path, ConfigParseOptions.defaults().setAllowMissing(false));
                if (type.equals(schema.getString("type")))
                {
                    return schema.getObject("roots").unwrapped();
                }
            }
        }
        throw new ConfigurationException("no schema for configuration type " + type);
    }

    /**
     * Creates a configuration object and fills its fields; a field left out keeps its default.
     */
    private static Object create(Class<?> type, com.typesafe.config.Config values, String path)
            throws ConfigurationException
    {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : type.getFields())
        {
            if (!Modifier.isStatic(field.getModifiers())
                    && Configuration.class.isAssignableFrom(field.getDeclaringClass()))
            {
                fields.put(field.getName(), field);
            }
        }
        for (String key : values.root().keySet())
        {
            if (!fields.containsKey(key))
            {
                throw new ConfigurationException(path + ": unknown field " + key);
            }
        }
        try
        {
            Object object = type.getConstructor().newInstance();
            for (Field field : fields.values())
            {
                String fieldPath = path + "." + field.getName();
                if (values.hasPath(field.getName()))
                {
                    field.set(object, value(field.getType(), values, field.getName(), fieldPath));
                }
                else if (field.isAnnotationPresent(Configuration.Mandatory.class))
                {
                    throw new ConfigurationException(fieldPath + ": mandatory field is missing");
                }
            }
            return object;
        }
        catch (ReflectiveOperationException e)
        {
            throw new ConfigurationException(path + ": cannot create " + type.getName() + ": " + e);
        }
    }

    /**
     * Reads one field's value as the field's type.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object value(Class<?> type, com.typesafe.config.Config values, String key, String path)
            throws ConfigurationException
    {
        try
        {
            if (type == String.class)
            {
                return values.getString(key);
            }
            if (type == long.class || type == Long.class)
            {
                return values.getLong(key);
            }
            if (type == boolean.class || type == Boolean.class)
            {
                return values.getBoolean(key);
            }
            if (type.isEnum())
            {
                return values.getEnum((Class) type, key);
            }
            if (Configuration.class.isAssignableFrom(type))
            {
                return create(type, values.getConfig(key), path);
            }
            if (type.isArray() && Configuration.class.isAssignableFrom(type.getComponentType()))
            {
                List<? extends com.typesafe.config.Config> items = values.getConfigList(key);
                Object array = Array.newInstance(type.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++)
                {
                    Array.set(array, i, create(type.getComponentType(), items.get(i), path + "[" + i + "]"));
                }
                return array;
            }
        }
        catch (ConfigException e)
        {
            throw new ConfigurationException(path + ": " + e.getMessage());
        }
        throw new ConfigurationException(path + ": fields of type " + type.getName() + " are not supported");
    }
}
