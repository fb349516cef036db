package zaltevo.dmv;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A class to hold schedule data and calculate various things about the
 * schedule data.
 * 
 */
public class ScheduleDataInfo
{
  private ScheduleData m_ScheduleData;
  

  /** 
   * Constructor to accept the ScheduleData that we are going to use
   * @param sd - ScheduleData to calculate from
   */
  public ScheduleDataInfo(ScheduleData sd)
  {
    // A null schedule is accepted; calculations then return 0.
    m_ScheduleData = sd;
  }
  
  /**
   * Given the ScheduleData that was provided in the constructor, return
   * the next execution time, as a long, when the schedule data should
   * be executed.
   * @return long extime = time in ms that schedule should be fired
   */
  public long calculateNextSchedule()
  {
    return(calculateNextSchedule(0));
  }
  
  
  /**
   * Given the ScheduleData that was provided in the constructor, return
   * the next execution time, as a long, when the schedule data should
   * be executed.
   * 
   * @return long extime = time in ms that schedule should be fired, 0 if none
   * @param fromTime - offset in msecs added to the current time to start
   *     calculating the time from
   */
  public long calculateNextSchedule(long fromTime)
  {
    // 0 means there is no next run: no schedule, an unknown version, or a suspended schedule.
    if (m_ScheduleData == null)
    {
      // Garbage in, garbage out
      return(0L);
    }
    
    // Don't understand the version
    if (m_ScheduleData.getVersion() != 1)
    {
      return(0L);
    }
    
    // If the schedule is suspended, then it doesn't have a next time to fire
    if (m_ScheduleData.isSuspend())
    {
      return(0L);
    }
    
    if (m_ScheduleData.isMonthly()) //monthly
    {
      return calculateMonthlyEvent(m_ScheduleData, fromTime);
     
    }
    else //weekly
    {
      return calculateWeeklyEvent(m_ScheduleData, fromTime);
    }    
  }
  
  
  /**
   * Calculate the next time to fire given a weekly schedule
   * @param data - ScheduleData to calculate from
   * @param fromTime - offset in msecs added to the current time to start
   *     calculating from.  This is a relative time, not an absolute time.
   *     If this value is 0, then the current time
   *     (Calendar.getInstance().getTimeInMillis) is used.
   * @return long representation of next schedule time
   */
  protected long calculateWeeklyEvent(ScheduleData data, long fromTime)
  {
    // The search starts at the current time plus fromTime; for example, fromTime 3600000 looks for
    // the first run more than an hour from now.
    Calendar pointer = Calendar.getInstance();
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(now.getTimeInMillis() + fromTime);
    boolean d[] = data.getDailySchedule();
    
    // Start from the schedule's start date and time
    pointer.setTimeInMillis(data.getStartDate());

    // If the pointer is behind the current time, move it to the current date,
    // keeping the start time of day.
    if (pointer.getTimeInMillis() < now.getTimeInMillis())
    {
      pointer.set(Calendar.YEAR, now.get(Calendar.YEAR));
      pointer.set(Calendar.MONTH, now.get(Calendar.MONTH));
      pointer.set(Calendar.DATE, now.get(Calendar.DATE));
    }

    while ((data.getEndDate() == 0) || (pointer.getTimeInMillis() < data.getEndDate()))
    {
      int day = pointer.get(Calendar.DAY_OF_WEEK);

      // Index 0 is skipped. A run is found only where the flagged index equals the pointer's
      // Calendar weekday, Sunday 1 to Saturday 7.
      for (int i = ScheduleData.DAILY_ARRAY_BASE; i < d.length; i++)
      {
        if (d[i] && (i == day))
        {
          long returnTime = pointer.getTimeInMillis();

          if (data.getEndDate() > 0)
          {
            // If we have an end date and if return time is after the end date, we don't 
            // have any more schedule events.
            if (returnTime > data.getEndDate())
            {
              return 0;
            }
          }

          // Only times strictly after now count, so today's slot is skipped once its time of day
          // has passed and the next flagged day is tried.
          if (returnTime > now.getTimeInMillis())
          {
            return returnTime;
          }

        }
      }
      // Rolls into the next month or year as needed and keeps the time of day.
      pointer.add(Calendar.DAY_OF_MONTH, 1);
    }
    return 0;
  }
  
  
  /**
   * Calculate the next time to fire given a monthly schedule
   * @param data - ScheduleData to calculate from
   * @param fromTime - offset in msecs added to the current time to start
   *     calculating from.  This is a relative time, not an absolute time.
   *     If this value is 0, then the current time
   *     (Calendar.getInstance().getTimeInMillis) is used.
   * @return long representation of next schedule time
   */
  protected long calculateMonthlyEvent(ScheduleData data, long fromTime)
  {
    Calendar pointer = Calendar.getInstance();
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(now.getTimeInMillis() + fromTime);

    boolean[] m = data.getMonthlySchedule();
    boolean[] d = data.getDates();

    // Start from the schedule's start date and time
    pointer.setTimeInMillis(data.getStartDate());

    // If the pointer is behind the current time, move it to the current date,
    // keeping the start time of day.
    if (pointer.getTimeInMillis() < now.getTimeInMillis())
    {
      pointer.set(Calendar.YEAR, now.get(Calendar.YEAR));
      pointer.set(Calendar.MONTH, now.get(Calendar.MONTH));
      pointer.set(Calendar.DATE, now.get(Calendar.DATE));
    }

    // End date 0 means no end. Each pass of the loop covers the flagged months of one year.
    while ((data.getEndDate() == 0) || 
           (pointer.getTimeInMillis() < data.getEndDate()))
    {
      // Months are tried in calendar order within the pointer's year; months already past are
      // filtered out by the checks against now and the start date.
      for (int i = 0; i < m.length; i++)
      {
        // The day is reset to 1 before the month changes so lenient Calendar does not roll over:
        // from 31 January, setting February alone gives 31 February, which becomes early March.
        if (m[i]) //for each month
        {
          // Set the pointer to the first day of the month
          pointer.set(Calendar.DATE, 1);
          // Set the pointer to the current month that we're looking at
          pointer.set(Calendar.MONTH, i);
          
          // If we're not using onday, then we're using the *On the* approach
          if (data.isOnday() == false)
          {
            // Set the pointer to the requested weekday of the requested week
            // (-1 meaning the last one in the month)
            pointer.set(Calendar.DAY_OF_WEEK, data.getDayOfWeek());
            // Setting the weekday fields after the date makes Calendar resolve by week in month.
            // For example, THIRD with day 2 (Monday) gives the third Monday, and FIFTH_LAST gives
            // -1, the last one.
            pointer.set(Calendar.DAY_OF_WEEK_IN_MONTH, 
                        toWeekNumber(data.getWeekOfMonth()));
            long returnTime = pointer.getTimeInMillis();

            if (data.getEndDate() > 0)
            {
              // If we have an end date and if return time is after the end date, we don't 
              // have any more schedule events.
              if (returnTime > data.getEndDate())
              {
                return 0;
              }
            }

            if (returnTime > now.getTimeInMillis() && returnTime >= data.getStartDate())
            {
              return returnTime;
            }

          }
          else // We're using OnDay
          {
            // Length of the month the pointer now shows, e.g. 28 for February in a non-leap year.
            // The copy is cut to max+1 entries, so a flag for the 31st is ignored in April.
            int max = pointer.getActualMaximum(Calendar.DAY_OF_MONTH);
            // copy the d array up to max amount....
            boolean minArray[] = Arrays.copyOf(d, max+1);

            // If they request using last day, set the array's max position to true.
            if (data.getLastDayOfMonth())
            {
              // Marks the last day on the copy only; for April, index 30 is set and the stored
              // dates stay unchanged.
              minArray[max] = true;
            }
            
            for (int day = 1; day <= max; day++)
            {
              if (minArray[day])
              {
                pointer.set(Calendar.DAY_OF_MONTH, day);
                long returnTime = pointer.getTimeInMillis();

                if (data.getEndDate() > 0)
                {
                  // If we have an end date and if return time is after the end date, we don't 
                  // have any more schedule events.
                  if (returnTime > data.getEndDate())
                  {
                    return 0;
                  }
                }

                if (returnTime > now.getTimeInMillis() && returnTime >= data.getStartDate())
                {
                  return returnTime;
                }
              }
            }
          }
        }
      }
      // Add to next year
      pointer.add(Calendar.YEAR, 1);
    }
    return 0;
  }
  
  
  //Couple of utility methods

  /**
   * 
   * @param inWeek
   * @return an int representing the WeekOfMonth enum
   */
  public static int toWeekNumber(ScheduleData.WeekOfMonth inWeek)
  {
    // inWeek must not be null, since a switch on null throws NullPointerException. -1 is the
    // Calendar DAY_OF_WEEK_IN_MONTH value for the last week.
    int retVal = -1; //as default when parsing last on month

    switch (inWeek)
    {
      case FIRST:
      {
        retVal = 1;
        break;
      }

      case SECOND:
      {
        retVal = 2;
        break;
      }

      case THIRD:
      {
        retVal = 3;
        break;
      }

      case FOURTH:
      {
        retVal = 4;
        break;
      }

      case FIFTH_LAST:
      {
        retVal = -1;
        break;
      }
    }

    return retVal;
  }  
}
