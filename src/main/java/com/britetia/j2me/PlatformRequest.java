package com.britetia.j2me;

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

    return null;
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

        return 0;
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

     }

    /*
     *	Variables 
     */	
    private PlatformCallback callback;
}
