/*
 * Writes DMV log events to the system logger one at a time, away from the caller's thread.
 * doDMVLog appends each event to a shared queue. A single agent thread takes the oldest event,
 * marks itself busy and starts a task thread that turns the event's error code into a message,
 * logs it and clears the busy flag. The agent waits while the queue is empty or a task is running,
 * so until shutdown the messages are logged in arrival order, one after another. shutdown detaches
 * from the event sources and sets a flag that lets the agent end once it finds the queue empty.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.SystemLogger;

import java.util.Vector;

public class PMLogListener implements DMVLogListener {

    private PMLogAgent m_PMLogAgent;

    /**
     * The queue's monitor guards the queue, the busy flag and the shutdown flag, and it is what
     * the agent waits on.
     */
    private Vector m_EventQueue;

    private NodeProvider m_NodeProvider;

    private AlertManager m_AlertManager;

    private SystemLogger m_SystemLogger;

    /**
     * Written and read only while holding the queue's monitor.
     */
    private boolean m_IsShutdownRequested = false;

    public PMLogListener(NodeProvider nodeProvider,
            AlertManager alertManager, SystemLogger systemLogger) {
        m_NodeProvider = nodeProvider;
        m_AlertManager = alertManager;
        m_SystemLogger = systemLogger;
        m_EventQueue = new Vector(0);

        // The constructor starts the agent, so no separate start call is needed.
        m_PMLogAgent = new PMLogAgent();
        m_PMLogAgent.start();
    }

    /**
     * Runs on the event source's thread; it only appends and wakes the agent, so the caller never
     * waits for the message to be logged.
     */
    public void doDMVLog(DMVLogEvent event) {
        synchronized (m_EventQueue) {
            m_EventQueue.addElement(event);
            m_EventQueue.notify();
        }
    }

    /**
     * The flag is set under the queue lock and followed by notify, so a waiting agent wakes and
     * sees it.
     */
    public void shutdown() {
        m_NodeProvider.removeDMVLogListener(this);
        m_AlertManager.removeDMVLogListener(this);
        synchronized (m_EventQueue) {
            m_IsShutdownRequested = true;
            m_EventQueue.notify();
        }
    }

    private class PMLogAgent extends Thread {

        /**
         * True from dispatch until the task calls notifyThread(false); while it is set, the agent
         * keeps waiting even with events queued.
         */
        private boolean m_LogListenerBusy = false;

        public PMLogAgent() {
            super("PMLogAgent");
        }

        public void run() {
            DMVLogEvent event = null;
            while (true) {
                synchronized (m_EventQueue) {
                    while (m_EventQueue.isEmpty() || m_LogListenerBusy) {
                        try {
                            // Interrupts are ignored; the loop condition is checked again after
                            // every wake-up.
                            m_EventQueue.wait();
                        } catch (InterruptedException e) {
                            // don't care if we get interrupted
                        }
                        // After shutdown, the wait loop is left even if a task is still busy. An
                        // empty queue then ends the agent; otherwise the head event is still
                        // dispatched.
                        if (m_IsShutdownRequested) {
                            break;
                        }
                    }

                    if (m_EventQueue.isEmpty()) {
                        // shutdown requested
                        return;
                    }

                    event = (DMVLogEvent) m_EventQueue.firstElement();
                    m_EventQueue.removeElementAt(0);
                    // Shrinks the vector's capacity to its current size after each removal.
                    m_EventQueue.trimToSize();
                    m_LogListenerBusy = true;
                }

                // The event is logged on its own thread so the agent can return to the queue; the
                // busy flag stops it from dispatching the next event meanwhile.
                PMLogTask logTask = new PMLogTask(event);
                logTask.start();

            }
        }

        private class PMLogTask extends Thread {

            DMVLogEvent m_Event;

            public PMLogTask(DMVLogEvent event) {
                m_Event = event;
            }

            public void run() {

                String logMsg = new String();

                // Error code 0 logs the event's own description. Each other listed code maps to a
                // fixed resource message, and any unlisted code gets the unexpected-event message.
                switch (m_Event.getErrorCode()) {

                    case 14 :
                        logMsg = Resource.getString("PM_SMTP_UNKNOWNCMD_ERROR");
                        break;

                    case 6 :
                        logMsg = Resource.getString("PM_SMTP_TRANSPORT_ERROR");
                        break;

                    case 9 :
                        logMsg = Resource
                                .getString("PM_ALERT_CONVERSION_ENCODE_ERROR");
                        break;

                    case 12 :
                        logMsg = Resource
                                .getString("PM_SMTP_NOSENDER_ERROR");
                        break;

                    case 11 :
                        logMsg = Resource.getString("PM_SMTP_STREAM_ERROR");
                        break;

                    case 13 :
                        logMsg = Resource.getString("PM_SMTP_TIMEOUT_ERROR");
                        break;

                    case 10 :
                        logMsg = Resource.getString("PM_SMTP_SOCKET_ERROR");
                        break;

                    case 3 :
                        logMsg = Resource.getString("PM_MAIL_SERVER_ERROR");
                        break;

                    case 4 :
                        logMsg = Resource.getString("PM_SNMP_SOCKET_ERROR");
                        break;

                    case 8 :
                        logMsg = Resource.getString("PM_SNMP_UNKNOWNHOST_ERROR");
                        break;

                    case 5 :
                        logMsg = Resource.getString("PM_SNMP_SEND_IOERROR");
                        break;

                    case 0 :
                        logMsg = m_Event.getDescription();
                        break;

                    default :
                        logMsg = Resource
                                .getString("PM_UNEXPECTED_LOG_EVENT_ERROR");
                }

                m_SystemLogger.log(logMsg, 3);

                // Clears the busy flag and wakes every waiter on the queue, so the agent can
                // dispatch the next event.
                notifyThread(false);
            }

            void notifyThread(boolean flag) {
                synchronized (m_EventQueue) {
                    m_LogListenerBusy = flag;
                    m_EventQueue.notifyAll();
                }
            }

        }
    }

}
