/*
 * Parses the command language one statement at a time and runs each statement right after it is
 * read. execute loops over parseStatement, which pulls tokens through peek and next; these keep at
 * most one look-ahead token in m_Token, filled by readToken from the ASCII_CharStream. Each parsed
 * command becomes a Statement closure that calls one of the executors built in the constructor.
 * ExecutorUtils is shared with those executors and holds the stop-on-error flag and the error
 * count, which execute resets at the start and returns at the end. Syntax errors, a password
 * change and stream failures all leave as ScriptException, told apart by type and carrying a line
 * and column.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.util.SamUtilities;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Reads script commands from a character stream and runs them on one storage array. Commands end
 * with a semicolon; keywords are case-insensitive; text values are in double quotes; two slashes
 * start a comment that runs to the end of the line. The commands:
 * <pre>
 * on error stop;                      on error continue;
 * set session password="text";
 * show storageArray;
 * set storageArray userLabel="text";
 * save storageArray configuration file="name";
 * save storageArray eventLog file="name";
 * save storageArray rlsDiagnostics file="name";
 * save storageArray sasDiagnostics file="name";
 * save storageArray dbmDatabase file="name" [sourceLocation=where] [contentType=number] [controller=a|b];
 * save storageArray dbmValidatorInfo file="name.xml" dbmDatabase="name";
 * load storageArray dbmDatabase (file="name" | sourceLocation=where) [validator="hex"] [contentType=number] [controller=a|b];
 * apply storageArray featureKey file="name";
 * delete volume "label" ["label" ...];
 * delete allVolumes;
 * </pre>
 * Each command runs as soon as it has been read, so a script given on the keyboard runs line by
 * line. The parser reads no character past the semicolon of the command it runs.
 */
public class ScriptParser
{
    /** Trace component of the script engine. */
    private static final int SCRIPT_TRACE = 15;

    /** Name of the system property that selects low-overhead mode. */
    private static final String LOW_OVERHEAD_MODE_PROPERTY = "CLI_LOW_OVERHEAD_MODE";

    /** {@link ScriptException} types. */
    static final int PARSE_ERROR = 0;
    /**
     * Not a failure: it tells the caller to reconnect with a new password and resume the script.
     */
    static final int PASSWORD_RESTART = 1;
    static final int EXECUTION_ERROR = 2;

    // token kinds
    private static final int EOF = 0;
    private static final int WORD = 1;
    private static final int STRING = 2;
    private static final int EQUALS = 3;
    private static final int SEMICOLON = 4;

    /**
     * One token of the script with the position of its first character.
     */
    private static final class Token
    {
        /**
         * One of EOF, WORD, STRING, EQUALS or SEMICOLON; for a STRING, m_Image holds the text
         * without its quotes, and for EOF it is empty.
         */
        final int m_Kind;
        final String m_Image;
        final int m_Line;
        final int m_Column;

        Token(int kind, String image, int line, int column)
        {
            m_Kind = kind;
            m_Image = image;
            m_Line = line;
            m_Column = column;
        }
    }

    /**
     * A command that has been read and can be run.
     */
    private interface Statement
    {
        /**
         * Called only from execute, and never in syntax-check mode, so nothing reaches an executor
         * when only the syntax is checked.
         */
        void run() throws ScriptException;
    }

    private ASCII_CharStream m_Stream;
    /**
     * One-token look-ahead; null means nothing is buffered and the next peek reads from the
     * stream.
     */
    private Token m_Token = null;
    /**
     * Position of the first token of the current command; it fills in run-time errors that carry
     * no position, and getLine returns it.
     */
    private int m_StatementLine = 0;
    private int m_StatementColumn = 0;
    /**
     * Volatile, so a cancel() made from another thread is seen by the execute loop.
     */
    private volatile boolean m_Cancelled = false;

    private ExecutorUtils m_ExecutorUtils;
    private StorageArrayExecutor m_SArrayExecutor;
    private VolumeExecutor m_VolumeExecutor;
    private DbmExecutor m_DbmExecutor;
    private SnapshotExecutor m_SnapshotExecutor;
    private VolumeGroupExecutor m_VolumeGroupExecutor;
    private DriveExecutor m_DriveExecutor;
    private TrayExecutor m_TrayExecutor;
    private ControllerExecutor m_ControllerExecutor;
    private HostTopologyExecutor m_HostTopologyExecutor;
    private RVMExecutor m_RVMExecutor;

    /**
     * Creates the parser and its executors.
     *
     * @param stream the script text
     * @param facade the array the commands run on
     * @param out where command output and messages go
     * @param executorUtils the state shared with the executors
     */
    public ScriptParser(ASCII_CharStream stream, StorageArrayFacade facade, Writer out, ExecutorUtils executorUtils)
    {
        m_Stream = stream;
        m_ExecutorUtils = executorUtils;
        // The shared utils get the same writer as every executor, so messages and command output
        // go to one place.
        m_ExecutorUtils.setWriter(out);
        // Only the storage array and database executors get this parser and the facade; the
        // remaining executors get just the writer.
        m_SArrayExecutor = new StorageArrayExecutor(facade, this, out, executorUtils);
        m_VolumeExecutor = new VolumeExecutor(facade, out, executorUtils);
        m_DbmExecutor = new DbmExecutor(facade, this, out, executorUtils);
        m_SnapshotExecutor = new SnapshotExecutor(out);
        m_VolumeGroupExecutor = new VolumeGroupExecutor(out);
        m_DriveExecutor = new DriveExecutor(out);
        m_TrayExecutor = new TrayExecutor(out);
        m_ControllerExecutor = new ControllerExecutor(out);
        m_HostTopologyExecutor = new HostTopologyExecutor(out);
        m_RVMExecutor = new RVMExecutor(out);
    }

    /**
     * Reads the whole script and, unless only its syntax is checked, runs each command after
     * reading it.
     *
     * @param syntaxCheckOnly true to read the script without running any command
     * @return the number of commands that failed without stopping the script
     * @throws ScriptException type 0 for a syntax error (with its line and column), type 1 when
     *         a password statement asks the caller to continue with that password, other types
     *         when a command fails and the script stops on errors
     */
    public int execute(boolean syntaxCheckOnly) throws ScriptException
    {
        // Both the cancel flag and the error count are cleared, so a cancel made before this call
        // has no effect and the count covers only this run.
        m_Cancelled = false;
        m_ExecutorUtils.resetErrorCount();
        // The flag is checked only between commands: a command being read or run always finishes
        // first.
        while (!m_Cancelled)
        {
            Statement statement = parseStatement(syntaxCheckOnly);
            if (statement == null)
            {
                break;
            }
            // In syntax-check mode the statement is built and dropped, so even "on error" settings
            // are not applied.
            if (!syntaxCheckOnly)
            {
                try
                {
                    statement.run();
                }
                catch (ScriptException ex)
                {
                    if (ex.getLine() == 0)
                    {
                        ex.setLine(m_StatementLine);
                        ex.setColumn(m_StatementColumn);
                    }
                    // A ScriptException that reaches this point always ends execute; per the
                    // method's contract, failures that let the script continue are only counted in
                    // ExecutorUtils.
                    throw ex;
                }
            }
        }
        return m_ExecutorUtils.getErrorCount();
    }

    /**
     * Replaces the script text; the executors and settings stay.
     *
     * @param stream the new script text
     */
    public void initialize(ASCII_CharStream stream)
    {
        // The buffered look-ahead token is dropped so that a token from the old stream is never
        // returned; the cancel flag is left as it is, since execute clears it anyway.
        m_Stream = stream;
        m_Token = null;
        m_StatementLine = 0;
        m_StatementColumn = 0;
    }

    /**
     * Stops the script before its next command.
     */
    public void cancel()
    {
        m_Cancelled = true;
    }

    /**
     * Tells whether low-overhead mode is on (system property CLI_LOW_OVERHEAD_MODE is "true"):
     * the array information is then not fetched again around commands.
     *
     * @return true in low-overhead mode
     */
    public boolean getLowOverheadMode()
    {
        // The system property is read on every call, so a change made while the program runs
        // counts from the next call; only the text "true", in any case, turns the mode on.
        return Boolean.getBoolean(LOW_OVERHEAD_MODE_PROPERTY);
    }

    /**
     * Returns the line on which the current command starts.
     *
     * @return the line number
     */
    public int getLine()
    {
        // Stays 0 until a command has been read and after initialize.
        return m_StatementLine;
    }

    /**
     * @return the executor of snapshot commands
     */
    public SnapshotExecutor getSnapshotExecutor()
    {
        return m_SnapshotExecutor;
    }

    /**
     * @return the executor of volume group commands
     */
    public VolumeGroupExecutor getVolumeGroupExecutor()
    {
        return m_VolumeGroupExecutor;
    }

    /**
     * @return the executor of drive commands
     */
    public DriveExecutor getDriveExecutor()
    {
        return m_DriveExecutor;
    }

    /**
     * @return the executor of tray commands
     */
    public TrayExecutor getTrayExecutor()
    {
        return m_TrayExecutor;
    }

    /**
     * @return the executor of volume commands
     */
    public VolumeExecutor getVolumeExecutor()
    {
        return m_VolumeExecutor;
    }

    /**
     * @return the executor of controller commands
     */
    public ControllerExecutor getControllerExecutor()
    {
        return m_ControllerExecutor;
    }

    /**
     * @return the executor of storage array commands, which also holds the password
     */
    public StorageArrayExecutor getSArrayExecutor()
    {
        return m_SArrayExecutor;
    }

    /**
     * @return the executor of host topology commands
     */
    public HostTopologyExecutor getHostTopologyExecutor()
    {
        return m_HostTopologyExecutor;
    }

    /**
     * @return the executor of remote volume mirror commands
     */
    public RVMExecutor getRVMExecutor()
    {
        return m_RVMExecutor;
    }

    /**
     * @return the executor of configuration database commands
     */
    DbmExecutor getDbmExecutor()
    {
        return m_DbmExecutor;
    }

    //------ statements

    /**
     * Reads one command up to and including its semicolon.
     *
     * @param syntaxCheckOnly true when the command will not run
     * @return the command, or null at the end of the script
     */
    private Statement parseStatement(boolean syntaxCheckOnly) throws ScriptException
    {
        Token first = next();
        // EOF comes only when nothing but blanks and comments remain, so a script ending in a
        // comment ends cleanly.
        if (first.m_Kind == EOF)
        {
            return null;
        }
        // Recorded before the rest of the command is read, so a run-time error points at the
        // command's first word.
        m_StatementLine = first.m_Line;
        m_StatementColumn = first.m_Column;
        // keyword returns the spelling from the list, so the exact equals checks below work
        // whatever case was typed; for example, "SHOW" comes back as "show".
        String command = keyword(first, "on", "set", "show", "save", "load", "apply", "delete");
        Trace.println(SCRIPT_TRACE, Level.FINE, "Script command at line " + first.m_Line + ": " + command);
        if (command.equals("on"))
        {
            expectKeyword("error");
            // The flag is captured now but only applied when the statement runs.
            final boolean stop = keyword(next(), "stop", "continue").equals("stop");
            endOfStatement();
            return new Statement()
            {
                public void run()
                {
                    m_ExecutorUtils.setStopOnError(stop);
                }
            };
        }
        if (command.equals("set"))
        {
            String what = keyword(next(), "session", "storageArray");
            if (what.equals("session"))
            {
                expectKeyword("password");
                // Only a quoted value is accepted; a bare word gives the expected-string error.
                final String password = valueOf(STRING);
                endOfStatement();
                return new Statement()
                {
                    public void run() throws ScriptException
                    {
                        // Can end the run with a password restart instead of returning.
                        usePassword(password);
                    }
                };
            }
            // After "storageArray", the only setting accepted is userLabel.
            expectKeyword("userLabel");
            final String label = valueOf(STRING);
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_SArrayExecutor.setUserLabel(label);
                }
            };
        }
        if (command.equals("show"))
        {
            expectKeyword("storageArray");
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_SArrayExecutor.show();
                }
            };
        }
        if (command.equals("save"))
        {
            return parseSave();
        }
        if (command.equals("load"))
        {
            return parseLoad();
        }
        if (command.equals("apply"))
        {
            expectKeyword("storageArray");
            expectKeyword("featureKey");
            expectKeyword("file");
            final String file = valueOf(STRING);
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_SArrayExecutor.applyFeatureKey(file);
                }
            };
        }
        // delete
        if (keyword(next(), "volume", "allVolumes").equals("allVolumes"))
        {
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_VolumeExecutor.deleteAllVolumes();
                }
            };
        }
        // Reached only for "delete volume". At least one quoted label is required, and more are
        // taken for as long as the next token is a string; for example, delete volume "a" "b";
        // gives the list [a, b].
        final List<String> labels = new ArrayList<String>();
        labels.add(expect(STRING).m_Image);
        // The peek buffers the token that follows the last label, and endOfStatement then takes
        // that same token, which must be the semicolon.
        while (peek().m_Kind == STRING)
        {
            labels.add(next().m_Image);
        }
        endOfStatement();
        return new Statement()
        {
            public void run() throws ScriptException
            {
                m_VolumeExecutor.deleteVolumes(labels);
            }
        };
    }

    /**
     * Reads the rest of a save command.
     */
    private Statement parseSave() throws ScriptException
    {
        expectKeyword("storageArray");
        // The six choices limit which branches below can be reached.
        final String what = keyword(next(), "configuration", "eventLog", "rlsDiagnostics", "sasDiagnostics",
                "dbmDatabase", "dbmValidatorInfo");
        expectKeyword("file");
        final String file = valueOf(STRING);
        // The database name must come after the file, in that fixed order.
        if (what.equals("dbmValidatorInfo"))
        {
            expectKeyword("dbmDatabase");
            final String database = valueOf(STRING);
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_DbmExecutor.saveDbmValidatorInfo(file, database);
                }
            };
        }
        if (what.equals("dbmDatabase"))
        {
            final Vector<Attribute> attributes = new Vector<Attribute>();
            // Attributes may come in any order and may repeat; each one adds an entry. For
            // example, controller=a contentType=3 gives [CONTROLLER "a", CONTENT_TYPE 3].
            while (peek().m_Kind != SEMICOLON)
            {
                String name = keyword(next(), "sourceLocation", "contentType", "controller");
                attributes.add(databaseAttribute(name));
            }
            endOfStatement();
            return new Statement()
            {
                public void run() throws ScriptException
                {
                    m_DbmExecutor.saveDbmDatabase(file, attributes);
                }
            };
        }
        // The four plain save kinds share one statement, which picks the call when it runs.
        endOfStatement();
        return new Statement()
        {
            public void run() throws ScriptException
            {
                if (what.equals("configuration"))
                {
                    m_SArrayExecutor.saveConfiguration(file);
                }
                else if (what.equals("eventLog"))
                {
                    m_SArrayExecutor.saveEventLog(file);
                }
                else if (what.equals("rlsDiagnostics"))
                {
                    m_SArrayExecutor.saveRLSDiagnostics(file);
                }
                else
                {
                    // Only sasDiagnostics can reach this point, because the keyword list and the
                    // two database returns above rule out every other kind.
                    m_SArrayExecutor.saveSASDiagnostics(file);
                }
            }
        };
    }

    /**
     * Reads the rest of a load command.
     */
    private Statement parseLoad() throws ScriptException
    {
        expectKeyword("storageArray");
        expectKeyword("dbmDatabase");
        String file = null;
        String location = null;
        String validator = null;
        final Vector<Attribute> attributes = new Vector<Attribute>();
        while (peek().m_Kind != SEMICOLON)
        {
            Token name = next();
            String attribute = keyword(name, "file", "sourceLocation", "validator", "contentType", "controller");
            // file and sourceLocation exclude each other, and each may appear only once. A second
            // file, or a sourceLocation after a file, falls through to the final else and is
            // reported at that name token.
            if (attribute.equals("file") && file == null && location == null)
            {
                file = valueOf(STRING);
            }
            else if (attribute.equals("sourceLocation") && file == null && location == null)
            {
                // The value may be quoted or a bare word.
                location = valueOf(-1);
            }
            else if (attribute.equals("validator") && validator == null)
            {
                // The validator must be quoted. It is decoded only to check that it is hex; the
                // bytes are dropped and the text is kept.
                expect(EQUALS);
                Token value = expect(STRING);
                try
                {
                    SamUtilities.hexStringToBytes(value.m_Image);
                }
                catch (NumberFormatException ex)
                {
                    // The error points at the value token, not at the word "validator".
                    throw syntaxError(value, Resource.getString("SE_EXPECTED_HEX"));
                }
                validator = value.m_Image;
            }
            else if (attribute.equals("contentType") || attribute.equals("controller"))
            {
                // contentType and controller may repeat, just as in save.
                attributes.add(databaseAttribute(attribute));
            }
            else
            {
                throw syntaxError(name, Resource.getString("SE_EXPECTED_END_OF_COMMAND"));
            }
        }
        // Peeked, not taken, so the error points at the semicolon and endOfStatement can still
        // take it. For example, load storageArray dbmDatabase validator="0A"; fails here, with
        // "file" as the expected text.
        Token end = peek();
        if (file == null && location == null)
        {
            throw syntaxError(end, "file");
        }
        endOfStatement();
        // Copied into final locals so that the anonymous Statement can capture them.
        final String dbmFile = file;
        final String dbmLocation = location;
        final String dbmValidator = validator;
        return new Statement()
        {
            public void run() throws ScriptException
            {
                // The arguments go in the order file, validator, location, which differs from the
                // order in which the values were read.
                m_DbmExecutor.loadDbmDatabase(dbmFile, dbmValidator, dbmLocation, attributes);
            }
        };
    }

    /**
     * Reads the value of a configuration database attribute whose name was just read.
     */
    private Attribute databaseAttribute(String name) throws ScriptException
    {
        // sourceLocation and controller take a quoted value or a word. contentType must be a bare
        // decimal word: contentType=3 gives 3, contentType=-1 gives -1 because '-' is a word
        // character, contentType="3" fails in expect(WORD), and contentType=x or a number beyond
        // int range fails with the expected-number error at the value.
        if (name.equals("sourceLocation"))
        {
            return new StringAttributeValuePair(Attribute.DATABASE_LOCATION, valueOf(-1));
        }
        if (name.equals("controller"))
        {
            return new StringAttributeValuePair(Attribute.CONTROLLER, valueOf(-1));
        }
        expect(EQUALS);
        Token value = expect(WORD);
        try
        {
            return new IntegerAttributeValuePair(Attribute.CONTENT_TYPE, Integer.parseInt(value.m_Image));
        }
        catch (NumberFormatException ex)
        {
            throw syntaxError(value, Resource.getString("SE_EXPECTED_NUMBER"));
        }
    }

    /**
     * Runs the password statement. A password other than the one in use ends this run with a
     * ScriptException of type 1 that carries the password, the position right after the
     * statement and the stop-on-error setting, so that the caller can connect again with the
     * password and continue the script from there.
     */
    private void usePassword(String password) throws ScriptException
    {
        // A repeated, unchanged password does nothing, and the script goes on.
        if (password.equals(m_SArrayExecutor.getPassword()))
        {
            return;
        }
        ScriptException restart = new ScriptException(PASSWORD_RESTART);
        restart.setPassword(password);
        // This is the position just past the semicolon. endOfStatement took only the semicolon and
        // nothing is buffered, so the caller can resume exactly there.
        restart.setLine(m_Stream.getNextLine());
        restart.setColumn(m_Stream.getNextColumn());
        // The setting is carried along so that the caller can restore it in the resumed run.
        restart.setStopOnError(m_ExecutorUtils.isStopOnErrorSet());
        throw restart;
    }

    //------ tokens

    /**
     * Reads "= value" and returns the value.
     *
     * @param kind STRING for a quoted value only, -1 for a quoted value or a word
     */
    private String valueOf(int kind) throws ScriptException
    {
        expect(EQUALS);
        Token value = next();
        // A quoted value is accepted in both modes; a bare word only when kind is -1.
        if (value.m_Kind == STRING || (kind == -1 && value.m_Kind == WORD))
        {
            return value.m_Image;
        }
        throw syntaxError(value, Resource.getString(kind == STRING ? "SE_EXPECTED_STRING" : "SE_EXPECTED_VALUE"));
    }

    /**
     * Reads the semicolon that ends a command. Nothing after it is read.
     */
    private void endOfStatement() throws ScriptException
    {
        // Taken with next, so the look-ahead is left empty. The stream is read again only when the
        // next command is parsed, so keyboard input is not held up waiting for more text.
        Token token = next();
        if (token.m_Kind != SEMICOLON)
        {
            throw syntaxError(token, Resource.getString("SE_EXPECTED_END_OF_COMMAND"));
        }
    }

    /**
     * Reads one keyword that must be the given one.
     */
    private void expectKeyword(String word) throws ScriptException
    {
        keyword(next(), word);
    }

    /**
     * Checks that the token is one of the given keywords (case-insensitive) and returns that
     * keyword as written in the list.
     */
    private String keyword(Token token, String... choices) throws ScriptException
    {
        // Strings, '=', ';' and EOF always fail, even when their text matches; for example, a
        // quoted "show" is not a keyword.
        if (token.m_Kind == WORD)
        {
            for (String choice : choices)
            {
                if (choice.equalsIgnoreCase(token.m_Image))
                {
                    return choice;
                }
            }
        }
        // The choices are joined with ", " for the message; for example, "stop", "continue"
        // becomes "stop, continue".
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < choices.length; i++)
        {
            if (i > 0)
            {
                expected.append(", ");
            }
            expected.append(choices[i]);
        }
        throw syntaxError(token, expected.toString());
    }

    /**
     * Reads a token of the given kind.
     */
    private Token expect(int kind) throws ScriptException
    {
        Token token = next();
        if (token.m_Kind != kind)
        {
            String expected;
            // Callers pass only STRING, EQUALS or WORD here, so WORD takes the default text.
            switch (kind)
            {
                case STRING:
                    expected = Resource.getString("SE_EXPECTED_STRING");
                    break;
                case EQUALS:
                    expected = "=";
                    break;
                default:
                    expected = Resource.getString("SE_EXPECTED_VALUE");
                    break;
            }
            throw syntaxError(token, expected);
        }
        return token;
    }

    /**
     * Builds the syntax error for an unexpected token.
     */
    private ScriptException syntaxError(Token token, String expected)
    {
        String found;
        // A string is shown with its quotes restored, since the image has them stripped; EOF is
        // shown as the bundle's end-of-script text.
        switch (token.m_Kind)
        {
            case EOF:
                found = Resource.getString("SE_END_OF_SCRIPT");
                break;
            case STRING:
                found = "\"" + token.m_Image + "\"";
                break;
            default:
                found = token.m_Image;
                break;
        }
        return syntaxError(token.m_Line, token.m_Column, MessageFormat.format(Resource.getString("SE_SYNTAX_ERROR"),
                Integer.toString(token.m_Line), Integer.toString(token.m_Column), found, expected));
    }

    /**
     * Builds a syntax error at the given position.
     */
    private ScriptException syntaxError(int line, int column, String message)
    {
        Trace.println(SCRIPT_TRACE, Level.INFO, message);
        ScriptException ex = new ScriptException(PARSE_ERROR, message);
        ex.setLine(line);
        ex.setColumn(column);
        // The stop-on-error setting travels with the error so that the caller knows whether to go
        // on.
        ex.setStopOnError(m_ExecutorUtils.isStopOnErrorSet());
        return ex;
    }

    /**
     * Returns the next token without using it up.
     */
    private Token peek() throws ScriptException
    {
        // The stream is read only when nothing is buffered, so repeated peeks return the same
        // token.
        if (m_Token == null)
        {
            m_Token = readToken();
        }
        return m_Token;
    }

    /**
     * Returns the next token and uses it up.
     */
    private Token next() throws ScriptException
    {
        Token token = peek();
        m_Token = null;
        return token;
    }

    /**
     * Reads one token from the character stream, skipping blanks and comments.
     */
    private Token readToken() throws ScriptException
    {
        try
        {
            // readChar returns -1 at the end of the stream; every loop below checks for it first.
            int c = m_Stream.readChar();
            while (true)
            {
                while (c != -1 && Character.isWhitespace((char) c))
                {
                    c = m_Stream.readChar();
                }
                // Only '/' can start a comment; any other character ends the skipping.
                if (c != '/')
                {
                    break;
                }
                // The position of the first slash, used if the second one is missing.
                int line = m_Stream.getLine();
                int column = m_Stream.getColumn();
                c = m_Stream.readChar();
                // A lone slash is an error; for example, "a / b" fails at the '/'.
                if (c != '/')
                {
                    throw syntaxError(line, column, MessageFormat.format(Resource.getString("SE_UNEXPECTED_CHARACTER"),
                            Integer.toString(line), Integer.toString(column), "/"));
                }
                // The comment runs to the end of the line. The line break is then skipped as
                // whitespace on the next turn of the outer loop, which allows several comment
                // lines in a row.
                while (c != -1 && c != '\n' && c != '\r')
                {
                    c = m_Stream.readChar();
                }
            }
            if (c == -1)
            {
                // EOF is placed at the stream's next position, just past the last character.
                return new Token(EOF, "", m_Stream.getNextLine(), m_Stream.getNextColumn());
            }
            // These describe the character just read, which is the first character of the token.
            int line = m_Stream.getLine();
            int column = m_Stream.getColumn();
            switch (c)
            {
                case ';':
                    return new Token(SEMICOLON, ";", line, column);
                case '=':
                    return new Token(EQUALS, "=", line, column);
                case '"':
                    // There are no escapes: a string cannot hold a double quote or span lines. For
                    // example, "ab at the end of a line is unterminated, and the error is reported
                    // at the opening quote.
                    StringBuilder text = new StringBuilder();
                    c = m_Stream.readChar();
                    while (c != '"')
                    {
                        if (c == -1 || c == '\n' || c == '\r')
                        {
                            throw syntaxError(line, column, MessageFormat.format(
                                    Resource.getString("SE_UNTERMINATED_STRING"), Integer.toString(line),
                                    Integer.toString(column)));
                        }
                        text.append((char) c);
                        c = m_Stream.readChar();
                    }
                    return new Token(STRING, text.toString(), line, column);
                default:
                    if (!isWordChar(c))
                    {
                        // Any other character, such as '#' or ',', is rejected with its position.
                        throw syntaxError(line, column, MessageFormat.format(Resource.getString("SE_UNEXPECTED_CHARACTER"),
                                Integer.toString(line), Integer.toString(column), String.valueOf((char) c)));
                    }
                    StringBuilder word = new StringBuilder();
                    // Words take letters, digits, '_', '-' and '.', so a.b-1 is a single token,
                    // while '=' or ';' ends it.
                    while (c != -1 && isWordChar(c))
                    {
                        word.append((char) c);
                        c = m_Stream.readChar();
                    }
                    if (c != -1)
                    {
                        // The character that ended the word is pushed back so that the next token
                        // starts with it; otherwise the ';' in "storageArray;" would be lost. At
                        // the end of the stream there is nothing to push back.
                        m_Stream.backup(c);
                    }
                    return new Token(WORD, word.toString(), line, column);
            }
        }
        catch (IOException ex)
        {
            Trace.printStackTrace(SCRIPT_TRACE, Level.SEVERE, ex);
            // A read failure becomes an execution error, placed where the stream stopped.
            ScriptException se = new ScriptException(EXECUTION_ERROR,
                    MessageFormat.format(Resource.getString("SE_ERROR_READING_SCRIPT"), ex.getMessage()));
            se.setLine(m_Stream.getLine());
            se.setColumn(m_Stream.getColumn());
            throw se;
        }
    }

    /**
     * Tells whether the character can be part of a word (keyword, number or plain value).
     */
    private static boolean isWordChar(int c)
    {
        // '.' and '-' let plain values such as file-like names and negative numbers be read as one
        // word.
        return Character.isLetterOrDigit((char) c) || c == '_' || c == '-' || c == '.';
    }
}
