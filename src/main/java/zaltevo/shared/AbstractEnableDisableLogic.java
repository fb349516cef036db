package zaltevo.shared;

import zaltevo.trace.Trace;

import java.util.BitSet;
import java.util.EventObject;

/**
 * Caches a BitSet of enable flags and recomputes it only when the selection event or the array
 * configuration generation changes.
 */
public abstract class AbstractEnableDisableLogic
{

  /**
   *Holds the state of the event associated with this logic
   */
  protected BitSet m_BitSet;

  /**
   * Holds the current generation of the controllers.
   */
  protected long m_ArrayConfigGeneration;

  /**
   * Holds the current selection which this object is based on.
   */
  protected EventObject m_BitSetSelectionEvent;

  /**
   * Holds the current generation of the array configuration when this
   * bitset was last updated.
   */
  protected long m_BitSetConfigGeneration;

  /**
   * Default Constructor.
   */
  public AbstractEnableDisableLogic()
  {
    // 250 is only an initial size. BitSet rounds capacity up to whole 64-bit words, so size() is
    // 256 here, and it grows if a higher bit is set.
    m_BitSet = new BitSet(250);

    // Starting at -1 while the bitset generation starts at 0 makes the first updateBitSet call
    // always recompute, even for a null event.
    m_ArrayConfigGeneration = -1;
    m_BitSetSelectionEvent = null;
    m_BitSetConfigGeneration = 0;
  }

  /**
   * Abstract method to initialize the Bitset based on the
   * actions that were performed on the selected object in
   * the event.
   */
  public abstract BitSet getBitSet(Object event);

  /**
   * Sets the current generation of the controllers.
   */
  public synchronized void setArrayConfigGeneration(long ArrayConfigGeneration)
  {
    m_ArrayConfigGeneration = ArrayConfigGeneration;
  }

  /**
   * Called by the ActionListener every time a user and actionPerformed
   * is fired. Evokes a new state for the bitSet mask in case
   * the event or config generation changed.
   */
  public synchronized BitSet updateBitSet(EventObject event)
  {
    // The event is compared by identity, so a new event object for the same selection still
    // triggers a recompute.
    if ((m_BitSetSelectionEvent != event) ||
      (m_BitSetConfigGeneration != m_ArrayConfigGeneration))
    {
      m_BitSetSelectionEvent = event;
      m_BitSetConfigGeneration = m_ArrayConfigGeneration;

      // The returned BitSet is ignored; getBitSet must write its result into m_BitSet.
      getBitSet(event);
    }

    // Returns the live internal set, not a copy, so later updates change what the caller holds.
    return m_BitSet;
  }

  /**
   * Returns the state of a bit which denotes whether a menu item
   * is enabled or disabled.
   */
  public boolean getBit(int bitPosition)
  {
    boolean bitState = false;

    try
    {
      // BitSet.get throws only for a negative index; positions past the end simply read false.
      bitState = m_BitSet.get(bitPosition);
    }
    catch (IndexOutOfBoundsException ex)
    {
      Trace.println(81, "AbstractEnableDisableLogic: illegal bit position " + ex);
    }
    return bitState;
  }

  /**
   * Clears all the bits of this <code>BitSet</code>.
   */
  public void clear()
  {
    try
    {
      // Runs to size(), the current capacity, not length(); with the default capacity that is bits
      // 0 to 255.
      for (int i = 0; i < m_BitSet.size(); i++)
      {
        m_BitSet.clear(i);
      }
    }
    catch (Exception ex)
    {
    }
  }

  /**
   *  Sets or clears the bit at <code>bitNumber</code> to the
   * specified <code>value</code>.
   */
  public void set(int bitNumber, boolean value)
  {
    // A negative bitNumber throws IndexOutOfBoundsException, which is swallowed, leaving the set
    // unchanged.
    try
    {
      if (value)
      {
        m_BitSet.set(bitNumber);
      }
      else
      {
        m_BitSet.clear(bitNumber);
      }
    }
    catch (Exception ex)
    {
    }
  }


  /**
   *  Sets all the bit the this <code>BitSet</code>.
   */
  public void setAll()
  {
    try
    {
      for (int i = 0; i < m_BitSet.size(); i++)
      {
        m_BitSet.set(i);
      }
    }
    catch (Exception ex)
    {
    }
  }
}
