/*
 * Loads the settings resource once into a shared Properties object. The global configuration takes
 * every key outside the "upgradeCheck." rules. An upgrade configuration merges the settings of
 * every rule whose prefixes match both versions, with the rule prefix stripped from each key. Both
 * kinds are then read through isPropertyEnabled.
 */
package zaltevo.fwutility;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The settings of the upgrade utility, read from the resource
 * zaltevo/fwutility/CFWConfiguration.properties. The global configuration holds switches such as
 * AUTOMATIC_ARRAY_DATA_SAVING and ENHANCED_DATA_COLLECTION ("true" enables). An upgrade check
 * configuration holds the settings of one firmware upgrade (from one version to another), taken from
 * the rules "upgradeCheck.N.from" / "upgradeCheck.N.to" (version prefixes; N counts from 1) and
 * their settings "upgradeCheck.N.KEY".
 */
public class Configuration
{
	private static final String RESOURCE = "/zaltevo/fwutility/CFWConfiguration.properties";
	private static final String RULE_PREFIX = "upgradeCheck.";

	/**
	 * Shared cache of the whole resource; it is touched only from the two synchronized static
	 * methods, which serialize its loading.
	 */
	private static Properties s_Settings;
	private static Configuration s_Global;

	private final Properties m_Properties;

	private Configuration(Properties properties)
	{
		m_Properties = properties;
	}

	/**
	 * @return the global configuration of the upgrade utility
	 */
	public static synchronized Configuration getGlobalConfiguration()
	{
		if (s_Global == null)
		{
			Properties global = new Properties();
			Properties all = getSettings();
			for (String key : all.stringPropertyNames())
			{
				if (!key.startsWith(RULE_PREFIX))
				{
					global.setProperty(key, all.getProperty(key));
				}
			}
			s_Global = new Configuration(global);
		}
		return s_Global;
	}

	/**
	 * Returns the settings of an upgrade from one firmware version to another: those of every rule
	 * whose "from" prefix starts the current version and whose "to" prefix starts the new one.
	 *
	 * @param fromVersion the running firmware version, e.g. "08.20.05.00"
	 * @param toVersion the staged firmware version
	 * @return the settings; empty when no rule applies
	 */
	public static synchronized Configuration getUpgradeCheckConfiguration(String fromVersion, String toVersion)
	{
		Properties all = getSettings();
		Properties upgrade = new Properties();
		// Rules are read from 1 upward until the first missing "from", so a gap ends the scan:
		// with rules 1, 2 and 4, rule 4 is never read.
		for (int n = 1; all.getProperty(RULE_PREFIX + n + ".from") != null; n++)
		{
			String rule = RULE_PREFIX + n + ".";
			String from = all.getProperty(rule + "from");
			// A rule without "to" matches every new version.
			String to = all.getProperty(rule + "to", "");
			if (fromVersion != null && toVersion != null && fromVersion.startsWith(from) && toVersion.startsWith(to))
			{
				for (String key : all.stringPropertyNames())
				{
					if (key.startsWith(rule) && !key.equals(rule + "from") && !key.equals(rule + "to"))
					{
						// The key "upgradeCheck.1.ENHANCED_DATA_COLLECTION" is stored as
						// "ENHANCED_DATA_COLLECTION"; when two matching rules set the same key,
						// the higher-numbered rule wins.
						upgrade.setProperty(key.substring(rule.length()), all.getProperty(key));
					}
				}
			}
		}
		return new Configuration(upgrade);
	}

	/**
	 * @param key a setting name
	 * @return whether the setting is "true"
	 */
	public boolean isPropertyEnabled(String key)
	{
		// A missing key counts as "false"; the value is trimmed and parsed without regard to case,
		// so " TRUE " is enabled and "yes" is not.
		return Boolean.parseBoolean(m_Properties.getProperty(key, "false").trim());
	}

	/**
	 * Loads the settings resource once.
	 */
	private static Properties getSettings()
	{
		if (s_Settings == null)
		{
			s_Settings = new Properties();
			InputStream in = Configuration.class.getResourceAsStream(RESOURCE);
			if (in == null)
			{
				// s_Settings is already set, so a missing resource is not looked for again and
				// every setting stays off for the life of the class.
				Trace.println(79, Level.WARNING, "Configuration - " + RESOURCE + " not found, every setting is off");
			}
			else
			{
				try
				{
					// If reading fails partway, keys already read remain and the load is not
					// retried.
					s_Settings.load(in);
				}
				catch (IOException e)
				{
					Trace.printStackTrace(79, Level.WARNING, e);
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						Trace.printStackTrace(79, Level.WARNING, e);
					}
				}
			}
		}
		return s_Settings;
	}
}
