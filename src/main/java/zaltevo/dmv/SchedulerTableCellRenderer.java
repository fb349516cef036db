package zaltevo.dmv;

import zaltevo.shared.CollectSupportDataUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Two-line cell renderer with schedule text above and start and end dates below. It also grows the
 * row height and column width to fit that text.
 */
public class SchedulerTableCellRenderer extends JPanel implements TableCellRenderer
{
  private final static Border SELECTED_CELL_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
  private final static Border UNSELECTED_CELL_BORDER = new EmptyBorder(1, 1, 1, 1);
  private final static int PANEL_HEIGHT = 40;
  /**
   * Extra pixels added to the schedule text width when widening the column.
   */
  private final static int TABLE_CELL_PAD = 10;
  private JLabel m_Scheduled = new JLabel();
  private JLabel m_Starting = new JLabel(Resource.getString("CSDS_TABLE_NONE"));
  /**
   * 12-hour time with an AM/PM marker in the default locale; the end date shows no time.
   */
  private SimpleDateFormat m_StartFormat = new SimpleDateFormat("MM/dd/yyyy hh:mma");
  private SimpleDateFormat m_EndFormat = new SimpleDateFormat("MM/dd/yyyy");


  /**
   * Constructor
   */
  public SchedulerTableCellRenderer()
  {
    // Schedule text on top, start/end dates below
    setLayout(new BorderLayout());
    
    add(m_Scheduled, BorderLayout.NORTH);
    add(m_Starting, BorderLayout.SOUTH);    
  }  
  
  
  /**
   * Get the frequency text (daily or monthly) of a schedule.
   * @param schedule - ScheduleData to describe.
   * @param isReadonly - if true, the English ("_ENG") resource strings are
   *        used, otherwise the localized ones.
   * @return String - the frequency text
   */
  public static String getScheduleFrequencyString(ScheduleData schedule, boolean isReadonly)
  {
    String retVal = "";
    String suffix = "";
    
    if (isReadonly)
    {
      suffix = "_ENG";
    }

    if (schedule.isWeekly())
    {
      retVal = Resource.getString("CSDS_SCHEDULE_COLLECTED_DAILY" + suffix);
    }
    else
    {
      retVal = Resource.getString("CSDS_SCHEDULE_COLLECTED_MONTHLY" + suffix);
    }
    
    return retVal;
  }
  
  
  /**
   * Localized description of a schedule, with frequency and details, marked
   * as suspended if the schedule is suspended.
   * @param data - schedule to describe
   * @return  description of a particular schedule
   */
  public static String getScheduleString(ScheduleData data)
  {
    String retVal = "";

    // Always the localized text. A suspended schedule wraps the whole text as argument {0} of the
    // suspended format.
    retVal = MessageFormat.format("{0} - {1}", getScheduleFrequencyString(data, false), getScheduleString(data, false));

    if (data.isSuspend())
    {
      retVal = MessageFormat.format(Resource.getString("CSDS_TABLE_SUSPENDED"), retVal);
    }

    return retVal;
  }

  
  /**
   *  Produce the detailed description for a particular schedule, either
   *  localized or in English
   * @param data - schedule to describe
   * @param isReadonly - if true, English strings and formats are used
   * @return description of the days or months the schedule runs on
   */
  public static String getScheduleString(ScheduleData data, boolean isReadonly) 
  {
    // _ENG is kept only for read-only output.
    String retVal = "";
    String suffix = "_ENG";
    
    if (!isReadonly)
    {
      suffix = "";
    }
    
    // Mon, Tue, Wed, Thu,Fri
    SimpleDateFormat daySF = new SimpleDateFormat("EEE");
    
    // Jan, Feb, Mar
    SimpleDateFormat monthSF = new SimpleDateFormat("MMM");
    
    String delim1 = ", ";
    String delim2 = " - ";
    
    // The format for collect 'On' schedule text
    String onFormatKey = "CSDS_SCHEDULE_COLLECTED_ON_FORMAT";
    
    // Format for collect 'On the' schedule text
    String onTheFormatKey = "CSDS_SCHEDULE_COLLECTED_ON_THE_FORMAT";
    
    // Resource string representing 'Last' as in 'the last day of the month'
    String lastDayKey = "LAST";
    
    // Read-only output switches to the _ENG keys and to English day and month names.
    if (isReadonly)
    {
      onFormatKey += suffix;
      onTheFormatKey += suffix;
      lastDayKey += suffix;
      daySF = new SimpleDateFormat("EEE", Locale.ENGLISH);
      monthSF = new SimpleDateFormat("MMM", Locale.ENGLISH);
    }
    
    if (data.isWeekly())
    {
      boolean[] dailySchedule = data.getDailySchedule();
      
      // The base passed is the index of the first real entry: 1 for days of the week, 0 for
      // months.
      retVal = CollectSupportDataUtils.groupDateFormat(daySF, Calendar.DAY_OF_WEEK, dailySchedule, 
                               ScheduleData.DAILY_ARRAY_BASE, delim1, delim2);
    }
    else //monthly
    {
      String forJan = "";

      forJan = CollectSupportDataUtils.groupDateFormat(monthSF, Calendar.MONTH, data.getMonthlySchedule(), 
                               ScheduleData.MONTHLY_ARRAY_BASE, delim1, delim2);

      if (data.isOnday()) //On Day
      {                       
        String forOn = "";
        
        forOn = CollectSupportDataUtils.groupNumberFormat(NumberFormat.getInstance(), data.getDates(),
                                   ScheduleData.DATE_ARRAY_BASE, delim1,delim2);
        
        // The last-day entry goes after any listed dates; the length check avoids a leading
        // delimiter.
        if (data.getLastDayOfMonth())
        {
          if (forOn.length() > 0)
          {
            forOn += delim1;
          }
          
          forOn += Resource.getString(lastDayKey);
        }
                
        retVal = MessageFormat.format(Resource.getString(onFormatKey), forJan, forOn);
      }
      else // On The Week
      {
        // Only the weekday name of this date is used, so the rest of the date does not matter.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.set(Calendar.DAY_OF_WEEK, data.getDayOfWeek());

        String forOn = daySF.format(cal.getTime());
        // The week argument is formatted through WeekOfMonth.toString, the resource text loaded
        // with the enum.
        retVal = MessageFormat.format(Resource.getString(onTheFormatKey), forJan, 
                                      data.getWeekOfMonth(), forOn);
      }
    }

    return retVal;
  }

  
  /**
   * Returns a new renderer panel filled for the given cell
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, 
                                                 int row, int column)
  {
      // A fresh panel for each cell, so label text and colors from one row never carry into
      // another.
      SchedulerTableCellRenderer renderer = new SchedulerTableCellRenderer();

      renderer.updateContent(table, (ScheduleData)value, isSelected, hasFocus, row, column);
      return(renderer);
  }  
      
  
  /**
   * Performs the actual labels associated with the schedules as well as attempting
   * to change the column width to match the schedule text and allowing complete
   * viewing of the scheduled text in the column.
   * @param table - JTable for the renderer
   * @param schedule - schedule data for the row
   * @param isSelected - Whether or not the row is selected
   * @param hasFocus - Whether or not the cell has focus
   * @param row - the row
   * @param column - the column
   */
  private void updateContent(JTable table, ScheduleData schedule, boolean isSelected, boolean hasFocus, 
                             int row, int column)
  {
    // Since the schedule value was null, we will consider this row data "broken".
    if (schedule == null)
    {
      // Null row data shows the none text and an empty second line.
      m_Scheduled.setText(Resource.getString("CSDS_TABLE_NONE"));
      m_Starting.setText("");
    }
    else
    {
      String msg = Resource.getString("CSDS_TABLE_START_NO_END_DATE");
      
      m_Scheduled.setText(getScheduleString(schedule));
      
      String endDate = "";

      // End date 0 means no end and keeps the message that has no end date.
      if (schedule.getEndDate() != 0)
      {
        endDate = m_EndFormat.format(new Date(schedule.getEndDate()));
        msg = Resource.getString("CSDS_TABLE_START_END_DATE");
      }
      
      m_Starting.setText(MessageFormat.format(msg, 
                                              m_StartFormat.format(new Date(schedule.getStartDate())),
                                              endDate));
    }
    
    // Fixed height keeps the row heights constant.
    m_Scheduled.setPreferredSize(new Dimension(m_Scheduled.getPreferredSize().width, 20));
    m_Starting.setPreferredSize(new Dimension(m_Starting.getPreferredSize().width, 20));

    if(isSelected)
    {
      setBackground(table.getSelectionBackground());
      m_Scheduled.setForeground(table.getSelectionForeground());
      // JLabel is not opaque by default, so the panel's selection background shows through.
      m_Scheduled.setBackground(table.getBackground());
      
      m_Starting.setForeground(table.getSelectionForeground());
      m_Starting.setBackground(table.getBackground());
    }
    else
    {
      setBackground(table.getBackground());
      setForeground(table.getForeground());
      m_Scheduled.setForeground(table.getForeground());
      m_Starting.setForeground(table.getForeground());
    }
    
    if (hasFocus)
    {
      setBorder(SELECTED_CELL_BORDER);
    }
    else
    {
      // Empty 1 pixel border
      setBorder(UNSELECTED_CELL_BORDER);
    }

     // setRowHeight resizes and repaints every row; calling it only on a change keeps each render
     // from triggering another relayout.
     if (table.getRowHeight() != getPreferredSize().height)
     {
         table.setRowHeight(getPreferredSize().height);
     }
     
     // Screen readers get both lines as one name.
     getAccessibleContext().setAccessibleName(m_Scheduled.getText()
                                              + " " + m_Starting.getText());

    // Width is the schedule text plus TABLE_CELL_PAD; for example, 230 pixels of text gives 240.
    updateColumnWidth(table, column, m_Scheduled.getPreferredSize().width  + TABLE_CELL_PAD);
  }


  /**
   * Resizes column to the preferred size if and only if the preferred size is greater 
   * than the current column preferred size.  This also resets the width
   * @param t - reference to the Table
   * @param c - column number starting at 0
   * @param width - width of column
   */
  private void updateColumnWidth(JTable t, int c, int width)
  {
    // The column index is the view index passed to the renderer, which matches the header's column
    // model.
    TableColumn tc = t.getTableHeader().getColumnModel().getColumn(c);
    
    // Columns only widen, never shrink. setWidth applies the new width at once, and revalidate
    // lays the table out again.
    if (tc.getPreferredWidth() < width)
    {
      tc.setPreferredWidth(width);
      tc.setWidth(width);
      t.revalidate();
    }
  }
}
