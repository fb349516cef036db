package zaltevo.shared;

/**
 * Adds the ability to get the Shared.AlertPriority
 * property for the Event represented by this AlertInfo object.
 */
public interface AlertInfoV4 extends AlertInfoV3
{

  /**
   * Enum for determining the priority of an alert.
   */
  enum AlertPriority
  {
    /**
     * Declared from most to least severe, so compareTo ranks CRITICAL below DEBUG; reordering
     * changes that ranking.
     */
    CRITICAL,
    WARNING,
    INFO,
    DEBUG
  }

  /**
   * Returns the priority of the alert
   * @return the priority of the alert of alert_priority
   */
  AlertPriority getPriority();
}
