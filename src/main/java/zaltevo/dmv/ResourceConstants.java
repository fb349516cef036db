package zaltevo.dmv;

/**
 * Constants shared by this package's resource lookups.
 */
interface ResourceConstants
{
}
