/*
 * Loads a table of feature switches from a properties file on the class path once, when the class
 * is initialised, and answers on/off lookups from it for the rest of the run. If the file cannot
 * be found or read, the table stays empty or partly filled, so the affected features read as off.
 */
package zaltevo.v1084api04.shared;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The program's feature settings: which optional features this build offers. They are read once
 * from the settings file <code>zaltevo/v1084api04/shared/GlobalFeatureState.properties</code> on
 * the class path, which ships with the program; a feature missing there is off.
 */
public final class GlobalFeatureState
{
	/** Remote status notification to the support server. */
	public static final String EMRS_CLIENT = "EMRS_CLIENT";

	/** The health check before a controller firmware upgrade. */
	public static final String FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT = "FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT";

	/** The firmware inventory report of all arrays. */
	public static final String FIRMWARE_INVENTORY = "FIRMWARE_INVENTORY";

	/** The settings file on the class path. */
	private static final String SETTINGS_FILE = "zaltevo/v1084api04/shared/GlobalFeatureState.properties";

	/** The feature settings. */
	private static final Properties m_Features = loadFeatures();

	/**
	 * Not instantiated.
	 */
	private GlobalFeatureState()
	{
	}

	/**
	 * Tells whether a feature is on.
	 * 
	 * @param feature one of the feature names of this class
	 * @return true if the settings turn the feature on
	 */
	public static boolean getFeatureStateBool(Object feature)
	{
		// A null name is off; any other object is looked up by its toString.
		if (feature == null)
			return false;
		// Only the value true turns a feature on, ignoring case and surrounding spaces; a missing
		// key defaults to false, and values such as yes or 1 count as off.
		return Boolean.parseBoolean(m_Features.getProperty(feature.toString(), "false").trim());
	}

	/**
	 * Reads the settings file.
	 */
	private static Properties loadFeatures()
	{
		Properties features = new Properties();
		// The file is looked up through the class loader, so the name has no leading slash and is
		// relative to the class-path root.
		InputStream in = GlobalFeatureState.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
		if (in == null)
		{
			Trace.println(79, "GlobalFeatureState: " + SETTINGS_FILE + " not found; every feature is off");
			return features;
		}
		try
		{
			features.load(in);
		}
		catch (IOException ioe)
		{
			Trace.println(79, "GlobalFeatureState: cannot read " + SETTINGS_FILE + ": " + ioe);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException ioe)
			{
				// nothing more can be done
			}
		}
		return features;
	}
}
