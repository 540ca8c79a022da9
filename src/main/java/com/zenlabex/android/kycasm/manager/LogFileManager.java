package com.zenlabex.android.kycasm.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.content.ContextCompat;

import text.codec.StringDecoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlabex.android.kycasm.Utils.DataSecurityUtil;
import com.zenlabex.android.kycasm.Utils.Logger;
import com.zenlabex.android.kycasm.constants.FilesConstants;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFileManager {

    private static LogFileManager logFileManager;
    private String mCurrentStep = StringDecoder.decode("", '\u009e', '\u0003');
    private String scoreFace = StringDecoder.decode("", 'B', '\r', '\0');
    private String outputTiming;
    private String timeOutType;
    private String scoreDoc = StringDecoder.decode("", '\u0013', '\0');


    private float mVerifyScore;
    private JSONArray jsonArrayImagesLog = new JSONArray();
    private long timeOutTime;
    private long startMilliSecond;
    private String endMsg;
    private String status;

    private LogFileManager() {
        startMilliSecond = System.currentTimeMillis();
    }

    public static LogFileManager getInstance() {
        if (logFileManager == null) {
            LogFileManager localIn = new LogFileManager();
            logFileManager = localIn;
        }
        return logFileManager;
    }

    public static void setLogFileManager(LogFileManager in) {
        logFileManager = in;
    }

    public void endData(String status, String endMsg) {
        this.status = status;
        this.endMsg = endMsg;
    }

    public void setScoreDoc(String scoreDoc) {
        this.scoreDoc = scoreDoc;
    }

    public void setScoreFace(String scoreFace) {
        this.scoreFace = scoreFace;
    }

    public void setTimeOutTime(long timeOutTime) {
        this.timeOutTime = timeOutTime;
    }

    public void setTimeOutType(String timeOutType) {
        this.timeOutType = timeOutType;
    }

    public void setmCurrentStep(String mCurrentStep) {
        this.mCurrentStep = mCurrentStep;
    }

    public String getmCurrentStep() {
        return mCurrentStep;
    }

    public void setmVerifyScore(float mVerifyScore) {
        this.mVerifyScore = mVerifyScore;
    }

    public JSONArray getJsonArrayImagesLog() {
        return jsonArrayImagesLog;
    }

    public void setJsonArrayImagesLog(JSONArray jsonArrayImagesLog) {
        this.jsonArrayImagesLog = jsonArrayImagesLog;
    }

    public float getmVerifyScore() {
        return mVerifyScore;
    }

    public String getScoreDoc() {
        if (scoreDoc != null) {
            return scoreDoc;
        }
        return StringDecoder.decode("", '5', '\0');
    }

    public String getScoreFace() {
        if (scoreFace != null) {
            return scoreFace;
        }
        return StringDecoder.decode("", '\u0019', '\u0001');
    }

    public long getTimeOutTime() {
        return timeOutTime;
    }

    public String getTimeOutType() {
        return timeOutType;
    }

    public String getEndMsg() {
        return endMsg;
    }

    public String getOutputTiming() {
        if (outputTiming != null) {
            return outputTiming;
        }
        return "";
    }

    public void setOutputTiming(String outputTiming) {
        this.outputTiming = outputTiming;
    }


    public void createImageJsonObject(byte[] image, String currentAppStep, boolean toDraftMake,
                                      Context context, String scoreFace) throws JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", '\u00fc', '\u00d8', '\0'));
        Calendar calendar = Calendar.getInstance();
        String timestamp = sdf.format(calendar.getTimeInMillis());
        JSONObject jsonObjectImageInfo = new JSONObject();


        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode("", '{', '\u0003'));
        DataSecurityUtil dataSecurityUtil = new DataSecurityUtil();
        jsonObjectImageInfo.put(StringDecoder.decode("", '\u009d', '\u0001'), timestamp);

        String[] arr = currentAppStep.split(StringDecoder.decode("", 'c', '\u0005'));
        if (arr != null && arr.length > 1) {
            jsonObjectImageInfo.put(StringDecoder.decode("", '\u00a9', '\u0002'), arr[1]);
        }
        jsonObjectImageInfo.put(StringDecoder.decode("", '|', '\u0003'), com.zenlabex.android.nc7000_3a_fs.utils.Base64.encodeBase64URLSafeNoPaddingString(image));

        try {
            if (getScoreDoc() != null && !getScoreDoc().isEmpty() && !getScoreDoc().equals(StringDecoder.decode("", '\u009f', '\u001a', '\0')))
                jsonObjectImageInfo.put(StringDecoder.decode("", '\u00e4', '\u0001'), Base64.encodeBase64URLSafeNoPaddingString(dataSecurityUtil.encrypt(String.valueOf(Float.valueOf(decimalFormat.format(Float.parseFloat(getScoreDoc()))).floatValue()))));

            if (getScoreFace() != null && !getScoreFace().isEmpty() && !getScoreFace().equals(StringDecoder.decode("", '\u00b4', '\u0005')))
            {
                jsonObjectImageInfo.put(StringDecoder.decode("", 'q', '\u00ed', '\u0003'), Base64.encodeBase64URLSafeString(dataSecurityUtil.encrypt(String.valueOf(Float.valueOf(decimalFormat.format(Float.parseFloat(getScoreFace()))).floatValue()))));
                setScoreFace(StringDecoder.decode("", 'e', 'N', '\u0002'));
            }

            if (getTimeOutTime() > 0 && currentAppStep.contains(StringDecoder.decode("", 'i', '\u00dc', '\u0002'))) {
                jsonObjectImageInfo.put(StringDecoder.decode("", 'n', '\u0004'), getTimeOutType());
                setTimeOutTime(0);
            }
        } catch (Exception e) {
            com.zenlabex.android.nc7000_3a_fs.common.Logger.e(e.toString());
        }

        jsonArrayImagesLog.put(jsonObjectImageInfo);
        if (toDraftMake) {
            saveJsonDataForLog(context);
        }
    }

    public String getLogImagePath(String step, int imageType, Context context) {
        String imageTag;
        SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode("", '"', '\u0003'));
        Calendar calendar = Calendar.getInstance();
        String timestamp = sdf.format(calendar.getTimeInMillis());
        if (imageType == 1) {
            imageTag = StringDecoder.decode("", '\u00a2', '\u0088', '\u0002');
        } else if (imageType == 2) {
            imageTag = StringDecoder.decode("", '\u00f5', '\u00e9', '\u0001');
        } else {
            imageTag = StringDecoder.decode("", '\u00a5', '\u0012', '\u0003');
        }
        return context.getFilesDir().getPath().concat(StringDecoder.decode("", '\u00e5', 'p', '\u0003')) + timestamp + getOutputTiming() + imageTag + mCurrentStep + step;
    }


    public JSONObject createFailJsonData(Context context) throws JSONException {

        //make json data
        SimpleDateFormat sdfJson = new SimpleDateFormat(StringDecoder.decode("", 'n', '\0'));
        String timestampJson = sdfJson.format(startMilliSecond);

        JSONObject dataslot = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(StringDecoder.decode("", '(', '@', '\0'), timestampJson);
        jsonObject.put(StringDecoder.decode("", '\u0085', '\u0001'), FilesConstants.KEY_METHOD);
        jsonObject.put(StringDecoder.decode("", '\\', '\u0001'), FilesConstants.KEY_INPUT_PARAMETER);
        dataslot.put(StringDecoder.decode("", 'e', '\u0001'), jsonObject);
        JSONObject auth = new JSONObject();
        auth.put(StringDecoder.decode("", '\u00b7', '\u00ff', '\u0003'), StringDecoder.decode("", '\u00b5', '\u0002'));
        auth.put(StringDecoder.decode("", '\u0081', '\u0003'), StringDecoder.decode("", '\u0092', '\u00bb', '\u0002'));
        dataslot.put(StringDecoder.decode("", 'f', '\u00b0', '\u0001'), auth);
        JSONObject inputData = new JSONObject();
        inputData.put(StringDecoder.decode("", '\u00e5', '\u0005'), StringDecoder.decode("", '\f', '\u00a7', '\u0001'));
        inputData.put(StringDecoder.decode("", '\u000b', '\u009d', '\u0002'), FilesConstants.LOCATION_STRING);
        JSONObject deviceInfo = new JSONObject();
        JSONObject firstPermissionState = new JSONObject();
        firstPermissionState.put(StringDecoder.decode("", '\u0018', '\u0085', '\u0002'),
                ContextCompat.checkSelfPermission(context, StringDecoder.decode("", 'H', '\u0001')) != 0
                        ? StringDecoder.decode("", '\u00f7', '%', '\0')
                        : StringDecoder.decode("", 'C', '=', '\u0003'));
        deviceInfo.put(StringDecoder.decode("", '\u00cc', '\u00d4', '\0'), firstPermissionState);
        JSONObject secondPermissionState = new JSONObject();
        secondPermissionState.put(StringDecoder.decode("", '\u00d9', '\0'),
                ContextCompat.checkSelfPermission(context, StringDecoder.decode("", '\u001b', '\u0001')) == 0
                        ? StringDecoder.decode("", '\u0015', '\u0003')
                        : StringDecoder.decode("", '\u00d4', '\u0004'));
        deviceInfo.put(StringDecoder.decode("", 'T', '\0'), secondPermissionState);
        JSONObject thirdPermissionState = new JSONObject();
        thirdPermissionState.put(StringDecoder.decode("", '\u00eb', '\u00ae', '\u0003'),
                ContextCompat.checkSelfPermission(context, StringDecoder.decode("", '\u00b8', '\u0005')) == 0
                        ? StringDecoder.decode("", '\u001c', '\0')
                        : StringDecoder.decode("", '\u00ac', '\0'));
        deviceInfo.put(StringDecoder.decode("", '\u001a', '\u0004'), thirdPermissionState);
        dataslot.put(StringDecoder.decode("", '\u00b7', '\u0002'), deviceInfo);

        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode("", 'L', '\u0002'));
        DataSecurityUtil dataSecurityUtil = new DataSecurityUtil();
        String encScoreFace = null;
        try {
            encScoreFace = Base64.encodeBase64URLSafeNoPaddingString(dataSecurityUtil.encrypt(String.valueOf(Float.valueOf(decimalFormat.format(getmVerifyScore())))));
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        dataslot.put(StringDecoder.decode("", '\u0012', '\u00d1', '\0'), encScoreFace);
        dataslot.put(StringDecoder.decode("", '\u00b7', '\u0085', '\u0003'), getJsonArrayImagesLog());

        JSONObject status = new JSONObject();
        Calendar calendarJsonStatusScore = Calendar.getInstance();
        String timestampJsonStatusScore = sdfJson.format(calendarJsonStatusScore.getTimeInMillis());

        status.put(StringDecoder.decode("", 'j', '\u0002'), timestampJsonStatusScore);
        status.put(StringDecoder.decode("", '\u00e3', '\u0005'), this.status);
        status.put(StringDecoder.decode("", '\u001c', '\u0004'), endMsg);
        dataslot.put(StringDecoder.decode("", '\u009a', '\u0001'), status);
        return dataslot;
    }

    public synchronized void saveJsonDataForLog(final Context context) {
        if (getJsonArrayImagesLog() == null || getJsonArrayImagesLog().length() <= 0) {
            return;
        }

        JSONObject newLogObject = null;
        try {
            newLogObject = createFailJsonData(context);
        } catch (JSONException e2) {
            Logger.e(e2.getMessage());
            return;
        }
        setJsonArrayImagesLog(new JSONArray());

        final String path = context.getFilesDir().getPath().concat(StringDecoder.decode("", '\u00cf', '\u0003')) +
                StringDecoder.decode("", '\u0001', '\u0005') +
                StringDecoder.decode("", '\u0018', 'C', '\u0001');
        final JSONObject finalNewLogObject = newLogObject;

        // The log file is written on a separate background thread
        HandlerThread handlerThread = new HandlerThread(StringDecoder.decode("", '\u00c9', '\0'));
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LogFileManager.class) {
                    FileWriter fileWriter = null;
                    FileReader fileReader = null;
                    try {
                        JSONObject savedJsonObject;
                        if (!new File(path).isFile()) {
                            savedJsonObject = new JSONObject();
                            JSONArray array = new JSONArray();
                            array.put(finalNewLogObject);
                            savedJsonObject.put(StringDecoder.decode("", '\u00c6', '\u0005'), array);
                        } else {
                            fileReader = new FileReader(path);
                            JsonElement jsonElement = (JsonObject) new JsonParser().parse(fileReader);
                            savedJsonObject = new JSONObject(jsonElement.toString());

                            JSONArray array;
                            if (savedJsonObject.isNull(StringDecoder.decode("", '\u00ce', '\u0001'))) {
                                array = new JSONArray();
                                savedJsonObject.put(StringDecoder.decode("", 'b', '\u0003'), array);
                            } else {
                                array = savedJsonObject.getJSONArray(StringDecoder.decode("", '\u00e7', '\u0004'));
                            }
                            array.put(finalNewLogObject);
                        }

                        //open file and make new one
                        fileWriter = new FileWriter(path);
                        fileWriter.write(savedJsonObject.toString());
                    } catch (IOException e3) {
                        Logger.e(e3.getMessage());
                    } catch (JSONException e) {
                        Logger.e(e.getMessage());
                    } finally {
                        if (fileWriter != null) {
                            try {
                                fileWriter.flush();
                                fileWriter.close();
                            } catch (IOException e) {
                                Logger.e(e.getMessage());
                            }
                        }
                        if (fileReader != null) {
                            try {
                                fileReader.close();
                            } catch (IOException e) {
                                Logger.e(e.getMessage());
                            }
                        }
                    }
                }
            }
        });
        // The thread ends once the log file is written
        handlerThread.quitSafely();


    }


}
