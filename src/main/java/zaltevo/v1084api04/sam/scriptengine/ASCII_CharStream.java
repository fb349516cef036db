/*
 * Counts line and column as characters come off the reader. A newline, or a carriage return not
 * followed by a newline, puts the next character at column 1 of the next line, so CR LF counts as
 * one break. Before each fresh character, readChar saves the position state, so backup can roll it
 * back and hold the character; the next read then returns it with the position it had.
 */
package zaltevo.v1084api04.sam.scriptengine;

import java.io.IOException;
import java.io.Reader;

/**
 * The character stream the script parser reads from. It takes one character at a time from its
 * reader and never reads ahead, so a reader handed on to a new stream (after a password restart)
 * continues exactly after the last character this stream used. It keeps the line and column of
 * each character; the first character read is at the line and column given to the constructor.
 */
public class ASCII_CharStream
{
    private Reader m_Reader;
    private int m_Line;
    private int m_Column;
    private boolean m_PrevCharIsNewLine = false;
    private boolean m_PrevCharIsCR = false;

    /** One character pushed back by {@link #backup()}, or -2 when none is held. */
    private int m_PushedBack = -2;
    private int m_PushedBackLine;
    private int m_PushedBackColumn;
    private int m_SavedLine;
    private int m_SavedColumn;
    private boolean m_SavedNewLine;
    private boolean m_SavedCR;

    /**
     * Creates the stream.
     *
     * @param reader the script text
     * @param startLine the line number of the first character
     * @param startColumn the column number of the first character
     */
    public ASCII_CharStream(Reader reader, int startLine, int startColumn)
    {
        m_Reader = reader;
        m_Line = startLine;
        // The column starts one lower because readChar increments it before returning, so the
        // first character lands exactly on startColumn.
        m_Column = startColumn - 1;
    }

    /**
     * Reads the next character.
     *
     * @return the character, or -1 at the end of the text
     * @throws IOException when the reader fails
     */
    public int readChar() throws IOException
    {
        // A held character comes back with the line and column it had when first read, and the
        // reader is not touched.
        if (m_PushedBack != -2)
        {
            int c = m_PushedBack;
            m_PushedBack = -2;
            m_Line = m_PushedBackLine;
            m_Column = m_PushedBackColumn;
            m_PrevCharIsNewLine = (c == '\n');
            m_PrevCharIsCR = (c == '\r');
            return c;
        }
        int c = m_Reader.read();
        // End of text changes neither the position nor the saved state; -1 is never counted as a
        // character.
        if (c == -1)
        {
            return -1;
        }
        m_SavedLine = m_Line;
        m_SavedColumn = m_Column;
        m_SavedNewLine = m_PrevCharIsNewLine;
        m_SavedCR = m_PrevCharIsCR;
        if (m_PrevCharIsNewLine || (m_PrevCharIsCR && c != '\n'))
        {
            m_Line++;
            m_Column = 0;
        }
        m_Column++;
        m_PrevCharIsNewLine = (c == '\n');
        m_PrevCharIsCR = (c == '\r');
        return c;
    }

    /**
     * Gives back the character just read; the next {@link #readChar()} returns it again. Only
     * one character can be given back.
     *
     * @param c the character just read (not -1)
     */
    public void backup(int c)
    {
        m_PushedBack = c;
        // The position of the character given back is kept for its reread. Then the state saved by
        // the last fresh read is restored, so getLine and getColumn report the character before
        // it.
        m_PushedBackLine = m_Line;
        m_PushedBackColumn = m_Column;
        m_Line = m_SavedLine;
        m_Column = m_SavedColumn;
        m_PrevCharIsNewLine = m_SavedNewLine;
        m_PrevCharIsCR = m_SavedCR;
    }

    /**
     * Returns the line of the character read last.
     *
     * @return the line number
     */
    public int getLine()
    {
        return m_Line;
    }

    /**
     * Returns the column of the character read last.
     *
     * @return the column number
     */
    public int getColumn()
    {
        return m_Column;
    }

    /**
     * Returns the line on which the next character will be counted.
     *
     * @return the line number
     */
    public int getNextLine()
    {
        return (m_PrevCharIsNewLine || m_PrevCharIsCR) ? m_Line + 1 : m_Line;
    }

    /**
     * Returns the column at which the next character will be counted.
     *
     * @return the column number
     */
    public int getNextColumn()
    {
        return (m_PrevCharIsNewLine || m_PrevCharIsCR) ? 1 : m_Column + 1;
    }
}
