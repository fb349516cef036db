package zaltevo.shared;

/**
 * Layout constants shared by the program's windows and dialogs.
 */
public interface UserInterfaceConstants
{
}
