package zaltevo.shared;

/**
 * A management window that does not belong to one firmware version; a coupler's
 * management-window service is handed one before the management application starts.
 */
public interface NonVersionedManagementWindow
{
}
