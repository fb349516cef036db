/*
 * Carries the user-facing text for a feature key file that cannot be used, while giving the base
 * management exception an unknown-error JAL return code. Both getMessage and getErrorString return
 * the stored text, not anything the superclass builds, so either accessor shows the same message.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.v1084api04.sam.jal.JALReturnCode;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;

/**
 * A feature key file that cannot be used: it is unreadable, not a feature key file, or made for
 * another storage array. The message says which.
 */
public class FeatureKeyDecoderException extends ManagementOperationFailedException
{
    private static final long serialVersionUID = 1L;

    private final String m_Message;

    /**
     * Creates the exception.
     *
     * @param message the text for the user
     */
    public FeatureKeyDecoderException(String message)
    {
        // The cause is null here, so the superclass gets no cause.
        this(message, null);
    }

    /**
     * Creates the exception with its cause.
     *
     * @param message the text for the user
     * @param cause what went wrong while reading the file
     */
    public FeatureKeyDecoderException(String message, Throwable cause)
    {
        // The same unknown-error code is passed both as a JALReturnCode object and as its int
        // constant.
        super(new JALReturnCode(JALReturnCode.RETURNCODE_UNKNOWN_ERROR), JALReturnCode.RETURNCODE_UNKNOWN_ERROR, cause);
        m_Message = message;
    }

    /**
     * Returns the text for the user.
     *
     * @return the message
     */
    public String getMessage()
    {
        return m_Message;
    }

    /**
     * Returns the text for the user.
     *
     * @return the message
     */
    public String getErrorString()
    {
        return m_Message;
    }
}
