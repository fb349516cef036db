package zaltevo.services.sa;

/**
 * A coupler service that reports the array's audible alarm status (3 = sounding).
 */
public interface AlarmStatusReportingService
{
	/**
	 * @return the alarm status; 3 means the alarm is sounding
	 */
	int getAlarmStatus();
}
