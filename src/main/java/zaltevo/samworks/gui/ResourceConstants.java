package zaltevo.samworks.gui;

/**
 * Constants shared by this package's resource lookups.
 */
interface ResourceConstants
{
}
