/*
 * Reads residence-card fields from the image buffer, runs recognition on them, and records the
 * outcome as the result kind before posting the callback. doWork needs a callback. It resets view
 * state B to a new Person, reads the card into a map, and loads the UUID, namespaces and API key.
 * It then maps the recognition result code onto setKind.
 */
package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.IdCardReader;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

// HTTPリクエストクラス
public class HttpRequestTask extends SoapRecognitionTask {

    // コンストラクタ
    public HttpRequestTask(Handler handler, Runnable runnable, byte[] buffer) {
        super(handler, runnable, buffer);
    }

    // 非同期処理本体
    @Override
    public void doWork() {
        if(getCallback() != null) {
        	AppState.setViewStateB(new Person());
            setResponseCharset("UTF-8");
            
            
            // A null map, like a missing callback, ends with ERROR and never calls recognize.
            HashMap<String, String> map = IdCardReader.readResidenceCard(imageData);
            
            if(map != null) {
            	
                // 可変項目を設定する
                loadUuid();    			// UUID
                loadNamespaces();     	// namespace
                loadApiKey();			// API Key

                // The map's own keys are passed as the field names, so every field read from the
                // card is included.
                ResultCode recognizeResult = recognize(map, (String[])map.keySet().toArray(new String[]{}), new FormFieldBinder());
                switch (recognizeResult) {
	            	case ERROR:
	            	// An ERROR from recognition is reported as ERROR.
	            	setKind(ResultCode.ERROR.getCode());
	            	break;
	            	case SUCCESS:
	                    // On SUCCESS, the postcode and the address split are fetched before the
	                    // kind is set.
	                    fetchPostCode();
	                    fetchAddressDivide();
	                    setKind(ResultCode.SUCCESS.getCode());
	                    break;
	                case HTTP_STATUS_ERROR:
	                	setKind(ResultCode.HTTP_STATUS_ERROR.getCode());
	                	break;
	                // Any other result code returns here without setKind or postCallback, so the
	                // callback does not run on this path.
	                default:
	                	// 結果を設定せずに終了する
	                	return;
            	}
            }
            else {
            	setKind(ResultCode.ERROR.getCode());
            }
        }
        else {
        	setKind(ResultCode.ERROR.getCode());
        }

        postCallback();
    }

}
