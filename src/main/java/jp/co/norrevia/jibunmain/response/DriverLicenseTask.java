/*
 * Reads a driver's licence image and reports an outcome code through the inherited callback.
 * doWork resets a Person in AppState, extracts fields with IdCardReader, loads identifiers and
 * keys, and runs recognize over the "Name" field with a LicenseFieldHandler. On success it looks
 * up the post code and the address split and runs OCR before setting the kind.
 */
package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.analytics.IdCardReader;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.session.AppState;

public class DriverLicenseTask extends SoapRecognitionTask {

    public DriverLicenseTask(Handler handler, Runnable worker, byte[] image) {
        super(handler, worker, image);
    }

    @Override
    public void doWork() {
        boolean fetched = imageData != null;
        if (fetched) {
            // The Person is replaced before any reading, so every failure path below also leaves a
            // new Person behind.
            AppState.setViewStateB(new Person());
            setResponseCharset("UTF-8");
            HashMap<String, String> result = IdCardReader
                    .readDriverLicense(imageData);
            if (result != null) {
                loadUuid();
                loadNamespaces();
                loadApiKey();
                ResultCode code;
                switch (recognize(result, new String[] { "Name" },
                        new LicenseFieldHandler())) {
                case SUCCESS:
                    fetchPostCode();
                    fetchAddressDivide();
                    // A successful recognize still reports ERROR if runOcr returns false.
                    if (runOcr()) {
                        code = ResultCode.SUCCESS;
                        setKind(code.getCode());
                        postCallback();
                    } else {
                        setKind(ResultCode.ERROR.getCode());
                        postCallback();
                    }
                    break;
                case HTTP_STATUS_ERROR:
                    code = ResultCode.HTTP_STATUS_ERROR;
                    setKind(code.getCode());
                    postCallback();
                    break;
                case ERROR:
                    code = ResultCode.ERROR;
                    setKind(code.getCode());
                    postCallback();
                    break;
                // Any other recognize outcome calls neither setKind nor postCallback.
                default:
                    break;
                }
            } else {
                setKind(ResultCode.ERROR.getCode());
                postCallback();
            }
        } else {
            setKind(ResultCode.ERROR.getCode());
            postCallback();
        }
    }
}
