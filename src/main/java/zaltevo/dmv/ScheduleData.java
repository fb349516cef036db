/*
 * Holds the settings of one schedule: a suspend flag, start and end times in milliseconds, a
 * single flag choosing weekly or monthly mode, boolean arrays for weekdays, months and days of the
 * month, and an "on the Nth weekday" choice. Each array setter checks for null and for the exact
 * length, logs a warning and throws before storing anything. The constructor installs all-false
 * arrays of the right sizes, so the getters do not return null for a new object. The equals and
 * hashCode methods cover every field except the version, and serialization writes and reads the
 * fields by hand in one fixed order.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;

public class ScheduleData implements Serializable, Cloneable
{
  /**
   * Changing this value makes streams written with the current value fail to deserialize.
   */
  private static final long serialVersionUID = 695299917871474808L;

  /** Version of the file format */
  private int m_Version = 1;

  /**
   * Each length is one more than the highest index used. The daily array uses indexes 1 to 7,
   * matching Calendar.DAY_OF_WEEK, so index 0 stays unused. The date array uses indexes 1 to 31,
   * and the monthly array uses indexes 0 to 11, matching Calendar.MONTH.
   */
  public static final int DAILY_ARRAY_LENGTH      = 8;
  public static final int MONTHLY_ARRAY_LENGTH    = 12;
  public static final int DATE_ARRAY_LENGTH       = 32;
  
  public static final int DAILY_ARRAY_BASE    = 1;  // Starts with Sunday == 1
  public static final int MONTHLY_ARRAY_BASE  = 0;  // Starts with January = 0;
  public static final int DATE_ARRAY_BASE     = 1;  // Starts with 1st of month = 1
  
  /**
   * The display text is fetched from resources once, when the enum is first initialized. The
   * toString method returns that localized text, while name() still returns the constant name.
   */
  public static enum WeekOfMonth
  {
    FIRST(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE_FIRST")),
    SECOND(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE_SECOND")),
    THIRD(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE_THIRD")),
    FOURTH(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE_FOURTH")),
    FIFTH_LAST(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE_LAST"));
        
    private final String name;
    
    private WeekOfMonth(String s)
    {
      name = s;
    }
        
    public String toString()
    {
       return name;
    }
  }
  
  /** Is this schedule suspended */
  private boolean m_IsSuspend;
  
  /** When should scheduling start */
  private long m_StartDate;
  
  /** When should scheduling end */
  private long m_EndDate;
  
  /** Is this a weekly or monthly schedule */
  private boolean m_IsWeekly;
  
  /** Days of the week to run **/
  private boolean m_Days[];
  
  /** Months that we can run in **/
  private boolean m_Months[];
  
  /** Run on specific days of the month */
  private boolean m_IsOnday;
  
  /** Days of the month that we can run **/
  private boolean m_DaysOfMonth[];
  
  /** Run on the last day of the month **/
  private boolean m_LastDayOfMonth;
  
  /** Week of the month that we run **/
  private WeekOfMonth m_OnWhichWeek;
  
  /** Day of week that we run **/
  private int m_DayOfWeek; 
  
  
  /**
   * These lengths always pass the setters' checks, so the catch block is not reached in practice.
   */
  public ScheduleData() 
  {
    try
    {
      // Default to non-null array values
      setDailySchedule(new boolean[DAILY_ARRAY_LENGTH]);
      setMonthlySchedule(new boolean[MONTHLY_ARRAY_LENGTH]);
      setDates(new boolean[DATE_ARRAY_LENGTH]);
    }
    catch(Exception e)
    {
      e.printStackTrace();  // Should never happen
    }
  }

  
  /**
   * The copy is shallow, so the clone and the original share the same three arrays. A reset or an
   * element change on one shows up in the other.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  
  public void setSuspend(boolean pSuspend)
  {
    m_IsSuspend = pSuspend;
  }
  
  public boolean isSuspend()
  {
    return(m_IsSuspend);
  }
  
  public void setStartDate(long pStartDate)
  {
    m_StartDate = pStartDate;
  }
  
  public long getStartDate()
  {
    return(m_StartDate);
  }

  
  public int getVersion()
  {
    return(m_Version);
  }
  
  public void setWeekly(boolean pIsWeekly)
  {
    m_IsWeekly = pIsWeekly;
  }
  
  public boolean isWeekly()
  {
    return(m_IsWeekly);
  }
  
  /**
   * Weekly and monthly share one flag, so setMonthly(false) makes the schedule weekly.
   */
  public void setMonthly(boolean pIsMonthly)
  {
    setWeekly(!pIsMonthly);
  }
  
  public boolean isMonthly()
  {
    return(!isWeekly());
  }
  
  public void setEndDate(long pEndDate)
  {
    m_EndDate = pEndDate;
  }
  
  public long getEndDate()
  {
    return(m_EndDate);
  }
  
  
  /**
   * The caller's array is stored as is, not copied, so later writes to it change this schedule. If
   * the array is rejected, the previous array stays in place. For example, a 7-element array fails
   * with "Illegal array length: 7".
   */
  public void setDailySchedule(boolean pDays[])
    throws IllegalArgumentException
  {
    if (pDays == null || pDays.length != ScheduleData.DAILY_ARRAY_LENGTH)
    {
      String msg = "Illegal array length: ";
      
      if (pDays == null)
      {
        msg += "null array";
      }
      else
      {
        msg += pDays.length;
      }
      
      Trace.getComponent(79).println(Level.WARNING, msg);
      
      throw new IllegalArgumentException(msg);
    }
    
    m_Days = pDays;    
  }
  
  /**
   * Returns the internal array itself, so writing into it changes the schedule directly.
   */
  public boolean[] getDailySchedule()
  {
    return(m_Days);
  }
  
  
  public void setMonthlySchedule(boolean pMonths[]) 
    throws IllegalArgumentException
  {
    if (pMonths == null || pMonths.length != ScheduleData.MONTHLY_ARRAY_LENGTH)
    {
      String msg = "Illegal array length: ";
      
      if (pMonths == null)
      {
        msg += "null array";
      }
      else
      {
        msg += pMonths.length;
      }
      
      Trace.getComponent(79).println(Level.WARNING, msg);
      
      throw new IllegalArgumentException(msg);
    }
    
    m_Months = pMonths;    
  }
  
  public boolean[] getMonthlySchedule()
  {
    return(m_Months);
  }

  
  public void setDates(boolean pMonthDays[]) 
    throws IllegalArgumentException
  {
    if (pMonthDays == null || pMonthDays.length != ScheduleData.DATE_ARRAY_LENGTH)
    {
      String msg = "Illegal array length: ";
      
      if (pMonthDays == null)
      {
        msg += "null array";
      }
      else
      {
        msg += pMonthDays.length;
      }
      
      Trace.getComponent(79).println(Level.WARNING, msg);
      
      throw new IllegalArgumentException(msg);
    }
    
    m_DaysOfMonth = pMonthDays;
  }
  
  public boolean[] getDates()
  {
    return(m_DaysOfMonth);    
  }
  
  
  /**
   * These methods clear the stored array in place and return that same array, not a new one.
   */
  public boolean[] resetDates()
  {
    return resetArray(getDates());    
  }
  
  public boolean[] resetMonthlySchedule()
  {
    return resetArray(getMonthlySchedule());    
  }

  public boolean[] resetDailySchedule()
  {
    return resetArray(getDailySchedule());    
  }
  
  private boolean[] resetArray(boolean pArray[])
  {
    int i;

    // The null test in the loop condition lets a null array pass through as null instead of
    // throwing.
    for (i = 0; pArray != null && i < pArray.length; i++)
    {
      pArray[i] = false;
    }
    
    return(pArray);
    
  }
  
  public void setWeekOfMonth(WeekOfMonth pWeek)
  {
    m_OnWhichWeek = pWeek;
  }
  
  public WeekOfMonth getWeekOfMonth()
  {
    return(m_OnWhichWeek);
  }
  
  
  /**
   * The accepted range 1 to 7 matches Calendar.SUNDAY through Calendar.SATURDAY. Until this is
   * called, the field keeps its default of 0, and getDayOfWeek returns 0.
   */
  public void setDayOfWeek(int pDay)
    throws IllegalArgumentException
  {
    if (pDay < 1 || pDay > 7)
    {
      String msg = "Illegal day: " + pDay;
      
      Trace.getComponent(79).println(Level.WARNING, msg);
      
      throw new IllegalArgumentException(msg);
    }
    
    m_DayOfWeek = pDay;
  }
  
  public int getDayOfWeek()
  {
    return(m_DayOfWeek);
  }
  
  
  public void setLastDayOfMonth(boolean pLast)
  {
    m_LastDayOfMonth = pLast;
  }
  
  public boolean getLastDayOfMonth()
  {
    return(m_LastDayOfMonth);
  }
  
  
  public void setOnday(boolean pIsOnday)
  {
    m_IsOnday = pIsOnday;
  }
  
  public boolean isOnday()
  {
    return(m_IsOnday);
  }
  
  /** 
   * {@inheritDoc}
   * 
   */
  public int hashCode()
  {
    // Uses the usual multiply-by-31 combination. Booleans map to 1231 or 1237, as Boolean.hashCode
    // does, and each long is folded into an int, as Long.hashCode does.
    final int prime = 31;
    int result = 1;
    
    result = prime * result + m_DayOfWeek;
    result = prime * result + Arrays.hashCode(m_Days);
    result = prime * result + Arrays.hashCode(m_DaysOfMonth);
    // XORing the high 32 bits into the low 32 bits lets both halves affect the hash. For example,
    // an end date of 0 contributes 0.
    result = prime * result + (int) (m_EndDate ^ (m_EndDate >>> 32));
    result = prime * result + (m_IsOnday ? 1231 : 1237);
    result = prime * result + (m_IsSuspend ? 1231 : 1237);
    result = prime * result + (m_IsWeekly ? 1231 : 1237);
    result = prime * result + (m_LastDayOfMonth ? 1231 : 1237);
    result = prime * result + Arrays.hashCode(m_Months);
    result = prime * result + (m_OnWhichWeek == null ? 0 : m_OnWhichWeek.hashCode());
    result = prime * result + (int) (m_StartDate ^ (m_StartDate >>> 32));
    
    return result;
  }

  
  /**
   *{@inheritDoc}
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    
    if (obj == null)
    {
      return false;
    }
    
    // Comparing with getClass means an instance of a subclass never equals a ScheduleData.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    
    ScheduleData other = (ScheduleData) obj;
    
    if (m_DayOfWeek != other.m_DayOfWeek)
    {
      return false;
    }
    
    if (!Arrays.equals(m_Days, other.m_Days))
    {
      return false;
    }
    
    if (!Arrays.equals(m_DaysOfMonth, other.m_DaysOfMonth))
    {
      return false;
    }
    
    if (m_EndDate != other.m_EndDate)
    {
      return false;
    }
    
    if (m_IsOnday != other.m_IsOnday)
    {
      return false;
    }
    
    if (m_IsSuspend != other.m_IsSuspend)
    {
      return false;
    }
    
    if (m_IsWeekly != other.m_IsWeekly)
    {
      return false;
    }
    
    if (m_LastDayOfMonth != other.m_LastDayOfMonth)
    {
      return false;
    }
    
    if (!Arrays.equals(m_Months, other.m_Months))
    {
      return false;
    }
    
    // Identity comparison is enough here because each enum constant exists only once. It also
    // handles null on either side.
    if (m_OnWhichWeek != other.m_OnWhichWeek)
    {
      return false;
    }
    
    if (m_StartDate != other.m_StartDate)
    {
      return false;
    }
    
    return true;
  }

  
  /**
   * Hand writing out the schedule data
   * @param stream
   * @throws IOException
   */
  private void writeObject(ObjectOutputStream stream) 
    throws IOException
  {
    // Every value written after this call must be read back by readObject in exactly the same
    // order and with the same types. Any change here needs the matching change there.
    stream.defaultWriteObject();
    
    // The version goes first so the reader can decide how to read the rest of the stream.
    stream.writeInt(m_Version);
    stream.writeBoolean(m_IsSuspend);
    stream.writeLong(m_StartDate);
    stream.writeLong(m_EndDate);
    stream.writeBoolean(m_IsWeekly);
    stream.writeObject(m_Days);
    stream.writeObject(m_Months);
    stream.writeBoolean(m_IsOnday);
    stream.writeObject(m_DaysOfMonth);
    stream.writeBoolean(m_LastDayOfMonth);
    stream.writeObject(m_OnWhichWeek);
    stream.writeInt(m_DayOfWeek);

  }
  
  
  /**
   * Hand reading in the schedule data
   * @param stream
   * @throws ClassNotFoundException
   * @throws IOException
   */
  private void readObject(ObjectInputStream stream)
    throws ClassNotFoundException, IOException
  {
    stream.defaultReadObject();
    
    m_Version = stream.readInt();
    // For any other version, none of the explicit reads happen, and the fields keep the values
    // restored by defaultReadObject.
    if(m_Version == 1)
    {
      m_IsSuspend = stream.readBoolean();
      m_StartDate = stream.readLong();
      m_EndDate = stream.readLong();
      m_IsWeekly = stream.readBoolean();
      // The cast throws ClassCastException if the stream holds something other than a boolean
      // array at this position.
      m_Days = (boolean[])stream.readObject();
      m_Months = (boolean[])stream.readObject();
      m_IsOnday = stream.readBoolean();
      m_DaysOfMonth = (boolean[])stream.readObject();
      m_LastDayOfMonth = stream.readBoolean();
      // A null week of month written by writeObject comes back as null here.
      m_OnWhichWeek = (WeekOfMonth)stream.readObject();
      m_DayOfWeek = stream.readInt();
    }
  }
}
