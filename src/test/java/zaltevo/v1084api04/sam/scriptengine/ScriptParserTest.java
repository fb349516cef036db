/*
 * Runs the script engine over in-memory scripts against a storage-array facade built with no
 * controllers, so no command can reach a device. Each test builds an engine over a reader and a
 * StringWriter, then calls execute: true only checks syntax, false runs the commands. The tests
 * then read the type, line and column from the ScriptException that execute throws. The password
 * test passes one BufferedReader to two engines in turn, and reinitialize places the second engine
 * at the line and column the first one reported.
 */
package zaltevo.v1084api04.sam.scriptengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import zaltevo.v1084api04.sam.jal.DiscoveredController;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

/**
 * The script parser's own paths, on an array with no controller paths (nothing is contacted):
 * a syntax error ends the syntax check with type 0 and its line and column; a syntax check runs
 * no command; a password statement stops the run with type 1 at the position right after it,
 * and a new engine continues from there on the same reader.
 */
public class ScriptParserTest
{
    /**
     * Makes an engine on an array that has no controller paths.
     */
    private static ScriptEngine engine(java.io.Reader script, StringWriter out)
    {
        // Each call builds a new facade over an empty DiscoveredController array, so every engine
        // has its own facade with no paths.
        return new ScriptEngine(new StorageArrayFacade(new DiscoveredController[0]), script, out);
    }

    /**
     * A missing semicolon is reported at the first token after the command, with line and
     * column in the exception and in its message.
     *
     * @throws Exception on failure
     */
    @Test
    public void syntaxErrorReportsLineAndColumn() throws Exception
    {
        ScriptEngine engine = engine(new StringReader("on error stop;\nshow storageArray\n  save storageArray x;"),
                new StringWriter());
        try
        {
            // fail is reached only if execute returns normally instead of throwing.
            engine.execute(true);
            fail("no syntax error reported");
        }
        catch (ScriptException ex)
        {
            // Type 0 is the syntax-error type; the password test expects type 1 for a restart.
            assertEquals(0, ex.getType());
            assertEquals(3, ex.getLine());
            assertEquals(3, ex.getColumn());
            // The message is also the assertion text, so a failed check prints what was actually
            // reported.
            assertTrue(ex.getMessage(), ex.getMessage().contains("line 3, column 3"));
        }
    }

    /**
     * An unknown command and an unclosed quoted value are syntax errors too.
     *
     * @throws Exception on failure
     */
    @Test
    public void unknownCommandAndUnclosedTextAreSyntaxErrors() throws Exception
    {
        // In the second script the quote opened after userLabel= is never closed, so the semicolon
        // and the newline fall inside the text. Only the line is checked for both scripts, not the
        // column.
        String[] scripts = { "frobnicate storageArray;", "set storageArray userLabel=\"open;\n" };
        for (String script : scripts)
        {
            try
            {
                engine(new StringReader(script), new StringWriter()).execute(true);
                fail("no syntax error reported for " + script);
            }
            catch (ScriptException ex)
            {
                assertEquals(0, ex.getType());
                assertEquals(1, ex.getLine());
            }
        }
    }

    /**
     * The syntax check reads every command and runs none: renaming an array that cannot be
     * reached would fail if it ran.
     *
     * @throws Exception on failure
     */
    @Test
    public void syntaxCheckRunsNothing() throws Exception
    {
        StringWriter out = new StringWriter();
        // If these commands ran they would rename the array, save a database and delete volumes,
        // and none of that can work without controller paths. A return of 0 and empty output
        // therefore show that the syntax check ran nothing.
        ScriptEngine engine = engine(new StringReader("on error stop; set storageArray userLabel=\"x\";\n"
                + "save storageArray dbmDatabase file=\"db.zip\" contentType=2 controller=a;\ndelete allVolumes;"), out);
        assertEquals(0, engine.execute(true));
        assertEquals("", out.toString());
    }

    /**
     * A password statement ends the run with type 1, the password, the stop-on-error setting and
     * the position right after its semicolon; an engine given the password continues from there.
     *
     * @throws Exception on failure
     */
    @Test
    public void passwordStatementRestartsAfterItself() throws Exception
    {
        BufferedReader script = new BufferedReader(new StringReader(
                "on error stop;\nset session password=\"secret\";\nbogus;"));
        try
        {
            engine(script, new StringWriter()).execute(false);
            fail("no restart asked for");
        }
        catch (ScriptException ex)
        {
            assertEquals(1, ex.getType());
            assertEquals("secret", ex.getPassword());
            assertTrue(ex.isStopOnErrorSet());
            assertEquals(2, ex.getLine());
            assertEquals(31, ex.getColumn());
            ScriptEngine next = engine(script, new StringWriter());
            next.usePassword(ex.getPassword());
            assertEquals("secret", next.getPassword());
            next.reinitialize(script, ex.getLine(), ex.getColumn());
            try
            {
                next.execute(false);
                fail("the rest of the script was not read");
            }
            catch (ScriptException rest)
            {
                assertEquals(0, rest.getType());
                assertEquals(3, rest.getLine());
                assertEquals(1, rest.getColumn());
            }
        }
    }
}
