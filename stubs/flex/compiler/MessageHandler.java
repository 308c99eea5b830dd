/*
 * Stand-in: part of a plain stand-in for the MXML compiler, which no served package provides. It
 * reads the MXML for real and makes no SWF movie.
 */
package flex.compiler;

/**
 * Takes the compiler's messages. The one set for a thread takes the messages of the documents
 * opened there.
 */
public abstract class MessageHandler
{
  private static final ThreadLocal threadLocalMessageHandler = new ThreadLocal();

  // Returns the handler it replaces, or null.
  public static MessageHandler setThreadLocalMessageHandler(MessageHandler handler)
  {
    MessageHandler old = (MessageHandler)threadLocalMessageHandler.get();
    threadLocalMessageHandler.set(handler);
    return old;
  }

  static MessageHandler getThreadLocalMessageHandler()
  {
    return (MessageHandler)threadLocalMessageHandler.get();
  }

  public abstract void logError(String filename, int line, String message);
}
