package com.britetia.j2me;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Platform request is used to process the request submitted by the application to
 * a platform service.
 *
 * Depending on the type of request, the request can be processed either asynchronously
 * or synchronously.
 * While sending request to a particular service or client, the application can send
 * number of parameter.
 * Consult the documentation of that particular client. 
 */
public class PlatformRequest {

    /**
     * A null callback is accepted here and only rejected later, when makePlatformRequest is
     * called.
     */
    public PlatformRequest(PlatformCallback callback) {
        this.callback = callback;
    }

   /*	This function is used to make the request to platform service.
    *	@param the request is the string which comprises of actual request concatenated
    *                   with the parameter defined for those particular client service.
    *	@parameter maxTimeOut is the maximum time required for this request.
    */
   public static String makeSynchronousPlatformRequest(String request, int maxTimeOut) {
      // do the checking on parameter
      if (request == null || maxTimeOut < 0) {
        // Thrown for a null request and also for a negative maxTimeOut, so both cases surface as
        // NullPointerException. A timeout of zero passes.
        throw new NullPointerException("request can not be null");
    }

    final StreamConnection connection;
    try {
        connection = open();
    } catch (Exception e) {
        return null;
    }
    // Closing the connection ends a read that is still waiting when maxTimeOut has passed.
    final long timeOut = maxTimeOut * 1000L;
    Thread watchdog = new Thread() {
        public void run() {
            try {
                Thread.sleep(timeOut);
                close(connection);
            } catch (InterruptedException e) {
            }
        }
    };
    if (maxTimeOut > 0) {
        watchdog.start();
    }
    try {
        send(connection.openOutputStream(), request);
        return readLine(connection.openInputStream());
    } catch (IOException e) {
        return null;
    } finally {
        watchdog.interrupt();
        close(connection);
    }
}

    /*	This function is used to make the request to platform service.
     *	
     *	@param the request is the string which comprises of actual request concatenated
     *  with the parameter defined for those particular client service.
     *	@return request Id
     */

     public int makePlatformRequest (String request) {

          // do the checking of parameter
          if (callback == null  || request == null || request.equals("")) {
             // An empty request is rejected the same way as a null one. The callback check catches
             // a null given to the constructor.
             throw new NullPointerException("Callback and request can not be null");
         }

        int handle;
        synchronized (callbacks) {
            handle = ++lastHandle;
            callbacks.put(String.valueOf(handle), callback);
        }
        try {
            synchronized (this) {
                if (connection == null) {
                    connection = open();
                    output = connection.openOutputStream();
                    final InputStream input = connection.openInputStream();
                    // Hands each line to callBack until the connection ends.
                    new Thread() {
                        public void run() {
                            try {
                                String line;
                                while ((line = readLine(input)) != null) {
                                    callBack(0, line);
                                }
                            } catch (IOException e) {
                            }
                        }
                    }.start();
                }
                send(output, handle + "|" + request);
            }
        } catch (Exception e) {
            // The request is lost; the next one opens a new connection.
            close(connection);
            connection = null;
        }
        return handle;
    }
    
     /**
      *	This function is used for callback.
      *	action must be following
      *   0 : no error (response contain unique form ripc)
      *  -1 : other error (reason in response)
      *  -1 : no internet connection opened
      *  -2 : request not supported
      *  -3 : process not activated or may be DPI not activated
      *  -4 	: time out
      *  -1  : IOError
      *  -2 : endOfStream
      */
     public static void callBack(int action, String response){
        // response is "<handle>|<rest>"; a handle that no request made is ignored.
        int bar = response.indexOf('|');
        PlatformCallback target = bar < 0 ? null : (PlatformCallback) callbacks.get(response.substring(0, bar));
        if (target != null) {
            target.platformResponse(action == 0 ? Integer.parseInt(response.substring(0, bar)) : action, response.substring(bar + 1));
        }
     }

    /*
     * Opens a connection to the platform service at the URL in the system property platform.url.
     */
    private static StreamConnection open() throws IOException {
        String url = System.getProperty("platform.url");
        return (StreamConnection) Connector.open(url == null ? "socket://localhost:5150" : url);
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes());
        out.flush();
    }

    /*
     * Reads one line without its end; null when the connection ends first.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return null;
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void close(StreamConnection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }

    /*
     *	Variables 
     */	
    private PlatformCallback callback;
    // The connection of the asynchronous requests, and its output
    private StreamConnection connection;
    private OutputStream output;
    // The PlatformCallback of each handle given out, keyed by the handle as a String
    private static final Hashtable callbacks = new Hashtable();
    private static int lastHandle = 0;
}
