package zaltevo.samworks.uiframework;

/**
 * Constants shared by this package's resource lookups.
 */
interface ResourceConstants
{
}
