/*
 * Reads the basic record from a card image, sends its fields for SOAP recognition and fills a
 * fresh Person in AppState through BasicInfoFieldHandler. doWork sets the charset, UUID,
 * namespaces and API key before fetching the "MyNumberPersonalCard" definition. After a successful
 * recognition it also runs the post-code and address lookups. Except for an unlisted ResultCode,
 * doWork ends by passing a code to setKind and posting the callback.
 */
package jp.co.norrevia.jibunmain.response;

import android.os.Handler;
import android.util.Base64;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.IdCardReader;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

public class MyNumberCardTask extends SoapRecognitionTask
{
    public MyNumberCardTask(Handler handler, Runnable callback, byte[] data) {
        super(handler, callback, data);
    }

    @Override
    public void doWork() {
        // Stays ERROR when there is no callback or the record cannot be read.
        ResultCode statusCode = ResultCode.ERROR;
        if (getCallback() != null) {
            // BasicInfoFieldHandler later fills this new Person with a PersonInfo.
            AppState.setViewStateB(new Person());
            
            setResponseCharset("UTF-8");
            loadUuid();
            loadNamespaces();
            loadApiKey();
            
            if (!fetchDefinition("MyNumberPersonalCard")) {
                statusCode = ResultCode.HTTP_STATUS_ERROR;
            }
            else {
                // The Person's getBirthdayRaw value is Base64-decoded and passed with the image to
                // readBasicRecord; a null map means the read failed.
                HashMap<String, String> params = IdCardReader.readBasicRecord(imageData, Base64.decode(AppState.getViewStateB().getBirthdayRaw(), Base64.DEFAULT));
                if (params == null) {
                    statusCode = ResultCode.ERROR;
                }
                else {
                    // Every key the reader returned is sent for recognition.
                    String[] fields = params.keySet().toArray(new String[0]);
                    ResultCode httpStatus = recognize(params, fields, new BasicInfoFieldHandler());
                    
                    switch(httpStatus) {
						case ERROR:
						// An ERROR result from recognition is reported as ERROR without running the
						// post code and address lookups.
						    statusCode = ResultCode.ERROR;
							break;
						case SUCCESS:
		                    fetchPostCode();
		                    fetchAddressDivide();
		                    statusCode = ResultCode.SUCCESS;
		                    break;
						case HTTP_STATUS_ERROR:
						    statusCode = ResultCode.HTTP_STATUS_ERROR;
							break;
						// Any other ResultCode returns without setting a kind or posting the
						// callback.
						default:
							return;
                    }
                 
                   
                    setKind(statusCode.getCode());
                    postCallback();
                    return;
                }
            }
        }
        
        setKind(statusCode.getCode());
        postCallback();
    }
}
