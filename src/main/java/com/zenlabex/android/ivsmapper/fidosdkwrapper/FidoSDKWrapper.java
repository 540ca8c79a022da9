package com.zenlabex.android.ivsmapper.fidosdkwrapper;

import android.content.Context;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.NecNC7000;
import com.zenlabex.android.ivsmapper.config.CBuildConfig;
import com.zenlabex.android.ivsmapper.data.ResultObjectOutput;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.util.CommonUtil;
import com.zenlabex.android.ivsmapper.util.DeviceUtil;
import com.zenlabex.android.ivsmapper.util.Logger;
import com.zenlabex.android.kycasm.Utils.PreferenceUtils;
import com.zenlabex.android.kycasm.constants.FilesConstants;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContents;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

import codec.CodecRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoSDKWrapper {
	private static FidoSDKWrapper sharedInstance;

	private String uuid;
	private String docType;

	private static String REDIRECT_URI;
	private static String TEN_103;
	private static String KAMOKU_20;
	private static String SESSION_TEMP;
	private static List<String> SCOPE_EMAIL;
	private static String CLIENT;
	private static String AAID_FACE;

	// Counters that are read and rewritten by the state checks throughout this class
	public static int stateCounterA = 65, stateCounterB, multiplierA = 1, modulusDivisor = 2;

	static {
		REDIRECT_URI = CodecRegistry.encodeAt("", '[', 'p', '\u0002');
		TEN_103 = CodecRegistry.decodeWith("", 'k', '\u0003');
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 25;
		}
		KAMOKU_20 = CodecRegistry.encodeAt("", '\u00b1', 'D', '\u0003');
		SESSION_TEMP = CodecRegistry.decodeWith("", '\u00f2', '\u0001');
		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = 63;
			stateCounterB = getSeventyFive();
		}
		SCOPE_EMAIL = Collections.unmodifiableList(Arrays.asList(CodecRegistry.encodeAt("", 'o', '\u0085', '\u0001')));
		CLIENT = CodecRegistry.encodeAt("", '6', '\u0086', '\u0001');
		AAID_FACE = CodecRegistry.encodeAt("", '\u0095', '\u00c2', '\u0003');
	}

	private HashMap<String, Object> getRequestMap(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		int checkA = getSeventyFive(), checkC = getSeventyFive(), checkD = multiplierA;
		if ((checkD + checkC) * checkC % modulusDivisor != stateCounterB){
			stateCounterA = 49;
			stateCounterB = 26;
		}
	   if (checkA * (checkD + checkA) % modulusDivisor != 0){
		   stateCounterA = 77;
		   stateCounterB = getSeventyFive();
	   };
	   map.put(CodecRegistry.decodeWith("", 'T', '\0'), null);
	   if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
		   stateCounterA = getSeventyFive();
		   stateCounterB = getSeventyFive();
	   }
	   map.put(CodecRegistry.decodeWith("", '\b', '\u0001'), null);
	   return map;
	}

	private void fidoAuth(final Context context, final IVSSuccessCallback succesListener, final IVSErrorCallback errorListener, final String docType, final String authenticationType){
		HashMap<String, Object> map = getRequestMap();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.decodeWith("", '\u00d5', '\0'), CLIENT);
		argsMap.put(CodecRegistry.decodeWith("", '\u001b', '\u0005'), CodecRegistry.decodeWith("", '+', '\u0002'));
		argsMap.put(CodecRegistry.decodeWith("", 'N', '\u0003'), CodecRegistry.decodeWith("", '`', '\u0003'));
		argsMap.put(CodecRegistry.decodeWith("", '\u00fc', '\u0003'), REDIRECT_URI);
		argsMap.put(CodecRegistry.encodeAt("", '\n', '5', '\u0002'), SCOPE_EMAIL);
		argsMap.put(CodecRegistry.decodeWith("", '\r', '\u0003'), true);
		argsMap.put(CodecRegistry.decodeWith("", '\u0092', '\0'), uuid);
		argsMap.put(CodecRegistry.decodeWith("", '`', '\u0005'), true);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0) {
			stateCounterA = 13;
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.decodeWith("", '\b', '\u0003'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\u0091', '\u0004'), false);
		argsMap.put(CodecRegistry.decodeWith("", 'g', '\u0004'), false);
		argsMap.put(CodecRegistry.decodeWith("", 'D', '\u0001'), docType);
		
		map.put(CodecRegistry.decodeWith("", '\u0011', '\0'), argsMap);
		NecNC7000 shel = NecNC7000.getSharedInstance();
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 87;
			stateCounterB = getSeventyFive();
		}
		try {
			shel.execute(context, succesListener, new IVSErrorCallback() {
		      public static int errorFactorA = 1, errorFactorB = 3, errorStateA, errorModulus = 2;
		      public static int getErrorThirtyOne(){
		    	  return 31;
		      }
		      @Override
		      public void onError(String error) {
		        try {
		          String status = new JSONObject(error).getString(CodecRegistry.decodeWith("", ')', '\u0004'));
		          if (CodecRegistry.encodeAt("", '\u0091', '\u0086', '\0').equals(status) ||
		              CodecRegistry.decodeWith("", 'W', '\u0004').equals(status)) {
                            fidoReg(context, AAID_FACE,
			            errorListener,
					        succesListener, docType, CodecRegistry.decodeWith("", '\u00c2', '\u0005'));
		          } else {
		                errorListener.onError(error);
                            }
		        } catch (JSONException e) {
			      errorListener.onError(error);
		        } catch (FIDOConcurrentAccessException e) {
				  if (errorFactorB * (errorFactorA + errorFactorB) % errorModulus != 0){
					  errorFactorB = 99;
					  if ((getErrorThirtyOne() + errorFactorA) * getErrorThirtyOne() % errorModulus != errorStateA){
						  errorFactorB = getErrorThirtyOne();
						  errorStateA = getErrorThirtyOne();
					  }
					  errorFactorA = 43;
					  if (errorFactorB * (errorFactorA + errorFactorB) % errorModulus != 0){
						  errorFactorB = 48;
						  errorFactorA = getErrorThirtyOne();
					  }
				  };
		          errorListener.onError(createResult(CodecRegistry.decodeWith("", 'f', '\0'),
					      CodecRegistry.encodeAt("", 'C', '\u00d8', '\0'), null));
		        }
		      }
		    }, CodecRegistry.decodeWith("", '\u00b9', '\0'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorListener.onError(createResult(CodecRegistry.decodeWith("", 'z', '\0'), CodecRegistry.encodeAt("", 'T', ',', '\u0003'), null));
			return;
		} finally{
			NecNC7000.setIsBusy(false);
		}
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 56;
			stateCounterB = getSeventyFive();
		}
	}
	private void fidoReg(final Context context, final String AAID, final IVSErrorCallback errorListener, final IVSSuccessCallback succesListener, final String docType, final String authenticationType){
		HashMap<String, Object> map = getRequestMap();
		
		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.encodeAt("", '\u0003', '9', '\u0001'), AAID);
		argsMap.put(CodecRegistry.decodeWith("", 's', '\0'), true);

		argsMap.put(CodecRegistry.decodeWith("", '\u00b2', '\u0005'), uuid);
		argsMap.put(CodecRegistry.encodeAt("", '\u00ab', '\u0093', '\0'), true);
		argsMap.put(CodecRegistry.decodeWith("", '\u00eb', '\u0001'), false);
		argsMap.put(CodecRegistry.encodeAt("", '\u00cc', '\u00e1', '\u0002'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\u00a8', '\u0001'), false);

		argsMap.put(CodecRegistry.decodeWith("", '\u00cf', '\u0003'), docType);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){

			stateCounterA = 56;
			stateCounterB = getSeventyFive();
			if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
				stateCounterA = 75;
				stateCounterB = getSeventyFive();
			};
		};
		
		HashMap<String, Object> argsMap2 = new HashMap<String, Object>();
		argsMap2.put(CodecRegistry.decodeWith("", 'T', '\u0004'), TEN_103);
		argsMap2.put(CodecRegistry.decodeWith("", '\u009e', '\u0002'), KAMOKU_20);
		argsMap2.put(CodecRegistry.decodeWith("", '\u00e5', '\u0004'), DeviceUtil.getDeviceUUID(context));
		argsMap2.put(CodecRegistry.decodeWith("", 'J', '\u0002'), SESSION_TEMP);
		
		map.put(CodecRegistry.decodeWith("", '\u00ed', '\u0004'), argsMap);
		map.put(CodecRegistry.encodeAt("", ']', '\u0095', '\u0002'), argsMap2);

		NecNC7000 shel = NecNC7000.getSharedInstance();
		try {
			shel.execute(context, succesListener, errorListener, CodecRegistry.decodeWith("", 'Z', '\u0002'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorListener.onError(createResult(CodecRegistry.decodeWith("", '\u00e9', '\0'), CodecRegistry.decodeWith("", '\u008d', '\u0004'), null));
			return;
		} finally{
			NecNC7000.setIsBusy(false);
		}
		if (getSeventyFive() * (multiplierA + getSeventyFive()) % getTwo() != 0){
			stateCounterA = 73;
			stateCounterB = 76;
		};
	}

	/**
	 * Returns the shared instance object
	 * @return the shared instance object
	 * @throws FIDOConcurrentAccessException if NecNC7000 is busy
	 */
	public static FidoSDKWrapper getSharedInstance() throws FIDOConcurrentAccessException {
		if (getSeventyFive() * (multiplierA + getSeventyFive()) % modulusDivisor != stateCounterB){
			stateCounterA = getSeventyFive();
			stateCounterB = getSeventyFive();
		};
		if (NecNC7000.getIsBusy()) {
			throw new FIDOConcurrentAccessException();
		}

		if (sharedInstance == null) {
			sharedInstance = new FidoSDKWrapper();
			if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
				stateCounterA = 80;
				stateCounterB = getSeventyFive();
			}
		}
		return sharedInstance;
	}

	/**
	 * This Method process the starting of FIDO Authentication flow
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void identifyWithDocFront(Context context, String docType, String uuid, IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType){
		this.docType = docType;
		this.uuid = uuid;

		CBuildConfig.initialize(context.getApplicationContext());

		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = getSeventyFive();
			stateCounterB = 80;
		};
		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = 16;
			stateCounterB = getSeventyFive();
		};
		fidoAuth(context, successCallback, errorCallback, docType, authenticationType);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 34;
		}
	}
	/**
	 * Sends the identification request for the rear side of the document.
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void identifyWithDocRear(Context context, String docType, String uuid, final IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType) {
		this.docType = docType;
		this.uuid = uuid;

		createLogData(new Object() {
		}.getClass().getEnclosingMethod().getName(), uuid, docType);

		CBuildConfig.initialize(context.getApplicationContext());

		HashMap<String, Object> map = getRequestMap();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.encodeAt("", '\u00f7', 'K', '\0'), CLIENT);
		argsMap.put(CodecRegistry.encodeAt("", '\u0016', '\u009f', '\u0003'), CodecRegistry.decodeWith("", 'z', '\u0002'));
		argsMap.put(CodecRegistry.encodeAt("", 'O', '4', '\0'), CodecRegistry.decodeWith("", '$', '\u0004'));
		argsMap.put(CodecRegistry.decodeWith("", '\u00cc', '\u0001'), REDIRECT_URI);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 5;
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.decodeWith("", '\u00a6', '\u0005'), SCOPE_EMAIL);
		argsMap.put(CodecRegistry.decodeWith("", '\u009c', '\0'), true);

		argsMap.put(CodecRegistry.decodeWith("", ')', '\0'), uuid);

		argsMap.put(CodecRegistry.decodeWith("", '\u00fe', '\u0002'), false);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.decodeWith("", '\u00cb', '\u0005'), false);
		argsMap.put(CodecRegistry.decodeWith("", 'K', '\u0005'), false);
		if (stateCounterA * (multiplierA + stateCounterA) % getTwo() != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 23;
		}
		argsMap.put(CodecRegistry.encodeAt("", 'U', '\u00fe', '\u0001'), false);

		argsMap.put(CodecRegistry.encodeAt("", '\u00eb', 'N', '\0'), docType);

		map.put(CodecRegistry.decodeWith("", '\u00f0', '\u0004'), argsMap);

		NecNC7000 shel = NecNC7000.getSharedInstance();
		try {
			shel.execute(context, successCallback, errorCallback, CodecRegistry.encodeAt("", 'J', '\u001b', '\u0003'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorCallback.onError(createResult(CodecRegistry.decodeWith("", '\u0019', '\0'), CodecRegistry.encodeAt("", 'C', '\u0088', '\u0001'), null));
		} finally {
			NecNC7000.setIsBusy(false);
		}
	}
	/**
	 * Sends the identification request for the video.
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void identifyWithVideo(Context context, String docType, String uuid, final IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType) {
		this.docType = docType;
		this.uuid = uuid;

		CBuildConfig.initialize(context.getApplicationContext());

		HashMap<String, Object> map = getRequestMap();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.decodeWith("", '\u0083', '\u0004'), CLIENT);
		argsMap.put(CodecRegistry.decodeWith("", 'S', '\0'), CodecRegistry.encodeAt("", '\u00e6', '\u0099', '\0'));
		argsMap.put(CodecRegistry.decodeWith("", 'f', '\u0003'), CodecRegistry.decodeWith("23456", '+', '\0'));
		argsMap.put(CodecRegistry.decodeWith("", '\u0013', '\u0001'), REDIRECT_URI);
		argsMap.put(CodecRegistry.encodeAt("", '\u0082', '\u0010', '\u0003'), SCOPE_EMAIL);
		argsMap.put(CodecRegistry.decodeWith("", '\u009e', '\u0004'), false);

		argsMap.put(CodecRegistry.decodeWith("", '\u00f6', '\0'), uuid);
		int checkA = stateCounterA, checkB = checkA, checkC = stateCounterA;
		if ((checkB + multiplierA) * checkC % modulusDivisor != stateCounterB){
			stateCounterA = 94;
			stateCounterB = getSeventyFive();
		};
		argsMap.put(CodecRegistry.decodeWith("", '\u00ba', '\u0004'), false);
		argsMap.put(CodecRegistry.decodeWith("", '@', '\u0004'), true);
		checkA = stateCounterA;
		checkB = multiplierA;
		checkC = stateCounterA;
		if ((checkA + checkB) * checkC % modulusDivisor != stateCounterB){
			stateCounterA = 41;
			stateCounterB = 10;
		}
		argsMap.put(CodecRegistry.encodeAt("", '\u0095', '\u00a7', '\u0001'), false);
		argsMap.put(CodecRegistry.decodeWith("", 'P', '\u0005'), false);

		argsMap.put(CodecRegistry.decodeWith("", '\u00df', '\u0001'), docType);
		if (stateCounterA * (getOne() + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 59;
			stateCounterB = getSeventyFive();
		}
		map.put(CodecRegistry.decodeWith("", 'S', '\0'), argsMap);
		NecNC7000 shel = NecNC7000.getSharedInstance();

		try {
			shel.execute(context, successCallback, errorCallback, CodecRegistry.decodeWith("", '\u00c2', '\u0003'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorCallback.onError(createResult(CodecRegistry.encodeAt("", '\u00cd', '`', '\u0002'), CodecRegistry.decodeWith("", '|', '\u0002'), null));
		} finally {
			NecNC7000.setIsBusy(false);
		}
	}
	/**
	 * This Method process the starting of non-FIDO Authentication flow
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void nonFidoIdentifyWithDocFront(Context context, String docType, String uuid, IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType) {
		this.docType = docType;
		this.uuid = uuid;

		createLogData(new Object() {
		}.getClass().getEnclosingMethod().getName(), uuid, docType);

		NecNC7000 shel = NecNC7000.getSharedInstance();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.decodeWith("", '\u00cc', '\u0001'), true);
		argsMap.put(CodecRegistry.decodeWith("", 'q', '\0'), uuid);

		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.encodeAt("", 'C', 'o', '\0'), true);
		argsMap.put(CodecRegistry.encodeAt("", '\u00a2', '\u0083', '\u0003'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\u00a4', '\u0002'), false);
		if (getSeventyFive() * (multiplierA + getSeventyFive()) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.encodeAt("", '<', '\u00b1', '\u0002'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\u0004', '\u0002'), docType);

		HashMap<String, Object> map = getRequestMap();
		map.put(CodecRegistry.encodeAt("", '\u00ff', 'A', '\u0003'), argsMap);

		try {
			shel.execute(context, successCallback, errorCallback, CodecRegistry.decodeWith("", '\u00a3', '\u0003'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorCallback.onError(createResult(CodecRegistry.decodeWith("", '^', '\0'), CodecRegistry.encodeAt("", '\u00a1', '\u00d6', '\u0003'), null));
			return;
		} finally {
			NecNC7000.setIsBusy(false);
		}
		// A negative array size always throws, so both handlers run
		try {
			int[] array = new int[-1];
		} catch (Exception e){
			stateCounterA = 67;
			try {
				int[] array = new int[-1];
			} catch (Exception f){
				stateCounterA = getSeventyFive();
			}
		}
	}
	/**
	 * This Method process the starting of non-FIDO Authentication flow
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void nonFidoIdentifyWithDocRear(Context context, String docType, String uuid, final IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType) {
		this.docType = docType;
		this.uuid = uuid;
		NecNC7000 shel = NecNC7000.getSharedInstance();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.decodeWith("", '\u0013', '\u0002'), true);
		argsMap.put(CodecRegistry.decodeWith("", '\u00a1', '\u0001'), uuid);

		if ((stateCounterA + multiplierA) * stateCounterA % modulusDivisor != getZero()){
			stateCounterA = 1;
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.decodeWith("", '\u00d6', '\u0001'), false);
		argsMap.put(CodecRegistry.encodeAt("", '\u00b0', '\u00f6', '\u0001'), false);
		argsMap.put(CodecRegistry.decodeWith("", 'r', '\u0005'), false);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
				stateCounterA = getSeventyFive();
				stateCounterB = getSeventyFive();
			};
			stateCounterB = 2;
		}
		argsMap.put(CodecRegistry.decodeWith("", 'W', '\u0005'), false);
		argsMap.put(CodecRegistry.encodeAt("", '\u00fa', '\b', '\u0003'), docType);

		HashMap<String, Object> map = getRequestMap();
		map.put(CodecRegistry.decodeWith("", '\u00ef', '\0'), argsMap);

		try {
			shel.execute(context, successCallback, errorCallback, CodecRegistry.encodeAt("", '\u0095', 'z', '\u0001'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorCallback.onError(createResult(CodecRegistry.decodeWith("", '\u00db', '\u0003'), CodecRegistry.decodeWith("", '\u00a6', '\u0005'), null));
		} finally {
			NecNC7000.setIsBusy(false);
		}
	}
	/**
	 * This Method process the starting of non-FIDO Authentication flow
	 * @param context Application-specified Context.
	 * @param docType
	 * @param uuid
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void nonFidoIdentifyWithVideo(Context context, String docType, String uuid, final IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType) {
		this.docType = docType;
		this.uuid = uuid;

		createLogData(new Object() {
		}.getClass().getEnclosingMethod().getName(), uuid, docType);

		NecNC7000 shel = NecNC7000.getSharedInstance();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.decodeWith("", 'f', '\u0003'), false);

		argsMap.put(CodecRegistry.decodeWith("", 'L', '\u0005'), uuid);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 58;
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.encodeAt("", '\\', '\u0084', '\0'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\u0096', '\u0004'), true);
		argsMap.put(CodecRegistry.decodeWith("", 'v', '\u0004'), false);
		argsMap.put(CodecRegistry.decodeWith("", '\f', '\u0005'), false);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 27;
		}
		argsMap.put(CodecRegistry.decodeWith("", '\u00a5', '\u0002'), docType);

		HashMap<String, Object> map = getRequestMap();
		map.put(CodecRegistry.encodeAt("", 'm', '\u0007', '\0'), argsMap);

		try {
			try {
				shel.execute(context, successCallback, errorCallback, CodecRegistry.decodeWith("", '\u00d5', '\u0003'), convertHashMapToJsonArray(map), authenticationType);
			} catch (JSONException e) {
				errorCallback.onError(createResult(CodecRegistry.encodeAt("", '\u009c', '\u0094', '\u0003'), CodecRegistry.encodeAt("", '4', '\u00d2', '\u0003'), null));
			}
		} catch (Throwable t) {
			if (stateCounterA * (multiplierA + stateCounterA) % getTwo() != stateCounterB){
				stateCounterA = 64;
				stateCounterB = 39;
			}
			NecNC7000.setIsBusy(false);
			throw t;
		}
		NecNC7000.setIsBusy(false);
	}
	/**
	 * Deletes the stored FIDO user record and its saved settings entry.
	 *
	 * @param context Application-specified Context.
	 * @param docType
	 * @param succesListener Represents IVS succeed response
	 * @param errorListener Represents IVS Error response
	 */
	public void deregister(Context context, String docType, IVSSuccessCallback succesListener, IVSErrorCallback errorListener){
		this.docType = docType;

		String userId = PreferenceUtils.getSettingsParam(context, CodecRegistry.encodeAt("", '\u00f9', '<', '\u0003'));

		if (!userId.isEmpty()) {
			FeatureStorage storage = new FeatureStorage();
			storage.load(context, CodecRegistry.decodeWith("", '\u00bc', '\u0003'));

			if ((stateCounterA + multiplierA) * stateCounterA % modulusDivisor != 0){
				stateCounterA = 47;
				stateCounterB = 29;
			}
			if (((FeatureStorageContents) storage.contents).records.isEmpty()) {
				String status = CodecRegistry.decodeWith("", ';', '\u0003');
				
				int check = (stateCounterA + multiplierA) * stateCounterA;
				if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
					stateCounterA = 34;
					stateCounterB = 2;
				}
				if (check % modulusDivisor != stateCounterB){
					stateCounterA = getSeventyFive();
					stateCounterB = 3;
				}
				errorListener.onError(createResult(status, CodecRegistry.encodeAt("", 'j', '\u00fb', '\u0003'), null));
				return;
			}

			storage.contents.deleteRecord(userId);

			try {
				storage.save(context, CodecRegistry.encodeAt("", 'm', '1', '\0'));

				PreferenceUtils.removeSettingsParam(context, CodecRegistry.decodeWith("", '\u0082', '\u0001'));
				
				String status = CodecRegistry.encodeAt("", '\u00f5', '\u0003', '\u0001');
				String msg = CodecRegistry.decodeWith("", 'Y', '\0');
				succesListener.onSuccess(createResult(status, msg, null));
			} catch (FSException e) {
				errorListener.onError(createResult(CodecRegistry.decodeWith("", '\u00e6', '\u0005'), CodecRegistry.decodeWith("", '9', '\0'), null));
			}
		} else {
			String status = CodecRegistry.decodeWith("", '\u00e3', '\u0002');
			String msg = CodecRegistry.decodeWith("", '\u00bb', '\u0001');
			errorListener.onError(createResult(status, msg, null));
		}
	}

	/**
	 * This Method process the starting of Fido Dereg flow
	 * @param context Application-specified Context.
	 * @param docType
	 * @param successCallback Represents IVS succeed response
	 * @param errorCallback Represents IVS Error response
	 * @param authenticationType
	 */
	public void fidoDereg(final Context context, String docType, IVSSuccessCallback successCallback, IVSErrorCallback errorCallback, String authenticationType){
		this.docType = docType;
		CBuildConfig.initialize(context.getApplicationContext());

		HashMap<String, Object> map = getRequestMap();

		HashMap<String, Object> argsMap = new HashMap<String, Object>();
		argsMap.put(CodecRegistry.encodeAt("", '2', '\u00fa', '\u0001'), CodecRegistry.decodeWith("ikmoqsu", '\u009b', '\u0005'));

		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = 83;
			stateCounterB = getSeventyFive();
		}
		if ((multiplierA + getSeventyFive()) * getSeventyFive() % getTwo() != stateCounterB){
			stateCounterA = getSeventyFive();
			stateCounterB = getSeventyFive();
		}
		argsMap.put(CodecRegistry.encodeAt("", '8', '\u00f3', '\0'), docType);

		map.put(CodecRegistry.decodeWith("", '\u00b1', '\u0001'), argsMap);

		HashMap<String, Object> argsMap2 = new HashMap<String, Object>();
		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = getSeventyFive();
			stateCounterB = 73;
		}
		argsMap2.put(CodecRegistry.decodeWith("", 'r', '\u0002'), TEN_103);
		argsMap2.put(CodecRegistry.encodeAt("", '\u00e8', '\u007f', '\u0001'), KAMOKU_20);
		argsMap2.put(CodecRegistry.decodeWith("", '\u00d1', '\u0004'), DeviceUtil.getDeviceUUID(context));
		map.put(CodecRegistry.decodeWith("", '\u0081', '\u0002'), argsMap2);

		NecNC7000 shel = NecNC7000.getSharedInstance();
		try {
			shel.execute(context, new IVSSuccessCallback() {
		      public static int successFactorA = 83, successFactorB = 2, successFactorC = 1, successStateA;
		      public static int getSuccessEightyFive(){
		    	  return 85;
		      }
		      public static int getSuccessTwo(){
		    	  return 2;
		      }
		      public static int getSuccessOne(){
		    	  return 1;
		      }
		      @Override
		      public void onSuccess(String result) {
		    	if ((successFactorA + getSuccessOne()) * successFactorA % successFactorB != successStateA){
		    		int factor = successFactorA;
		    		int sum = successFactorC + factor;
					if ((getSuccessOne() + factor) * factor % getSuccessTwo() != 0){
						successFactorA = 21;
						successStateA = getSuccessEightyFive();
					}
					if (factor * sum % successFactorB != 0){
						successFactorA = getSuccessEightyFive();
						successStateA = getSuccessEightyFive();
					};
					successFactorA = getSuccessEightyFive();
					successStateA = getSuccessEightyFive();
		    	}
		        FidoSDKWrapper.this.deregister(context, docType, successCallback, errorCallback);
		      }
		    }, errorCallback, CodecRegistry.decodeWith("", '\u00eb', '\u0005'), convertHashMapToJsonArray(map), authenticationType);
		} catch (JSONException e) {
			errorCallback.onError(createResult(CodecRegistry.decodeWith("", '\u009e', '\u0004'), CodecRegistry.decodeWith("", '\u00c1', '\0'), null));
		} finally {
			NecNC7000.setIsBusy(false);
		}
	}

	public static int getTwo(){
		return 2;
	}
	public static int getSeventyFive(){
		return 75;
	}
	public static int getZero(){
		return 0;
	}
	public static int getOne(){
		return 1;
	}
	private JSONArray convertHashMapToJsonArray(HashMap map) {
		JSONObject jObj = new JSONObject(map);

		JSONArray jArr = new JSONArray();
		if ((stateCounterA + multiplierA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = 5;
			stateCounterB = getSeventyFive();
			if (stateCounterA * (multiplierA + stateCounterA) % getTwo() != 0){
				stateCounterA = getSeventyFive();
				stateCounterB = getSeventyFive();
			};
		};
		jArr.put(jObj);

		return jArr;
	}

	/**
	 * Requests removal of the document files.
	 * @param context Application-specified Context.
	 * @param succesListener Represents IVS succeed response
	 * @param errorListener Represents IVS Error response
	 * @param authenticationType
	 */
	public void removeDocumentFiles(Context context, IVSSuccessCallback succesListener, IVSErrorCallback errorListener, String authenticationType) {
		try {
			if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
				stateCounterA = getSeventyFive();
				stateCounterB = getSeventyFive();
			}
			NecNC7000.getSharedInstance().execute(context, succesListener, errorListener, CodecRegistry.decodeWith("", '\u0085', '\u0002'), null, authenticationType);
		} catch (JSONException | FIDOConcurrentAccessException e) {
			Logger.e(e.getMessage());
			if (getSeventyFive() * (multiplierA + getSeventyFive()) % modulusDivisor != 0){
				stateCounterA = getSeventyFive();
				stateCounterB = 34;
			}
			if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
				stateCounterA = 65;
				stateCounterB = 43;
			}
			errorListener.onError(createResult(CodecRegistry.decodeWith("", 'G', '\u0005'), CodecRegistry.decodeWith("", '\u00a2', '\u0005'), null));
		} finally{
			NecNC7000.setIsBusy(false);
		}
	}

	private String createResult(String status, String msg, String data) {
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 27;
		}
		ResultObjectOutput roo = new ResultObjectOutput();
		roo.setStatus(status);
		roo.setMsg(msg);
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = getSeventyFive();
			stateCounterB = 93;
		}
		roo.setData(data);
		String result = CommonUtil.fromObjToJson(roo);
		if ((multiplierA + stateCounterA) * stateCounterA % modulusDivisor != stateCounterB){
			stateCounterA = getSeventyFive();
			stateCounterB = 87;
		}
		return result;
	}
	private void createLogData(String key,String uuid,String docType){
		FilesConstants.KEY_METHOD = key;
		JSONObject json = new JSONObject();
		if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
			stateCounterA = 85;
			stateCounterB = getSeventyFive();
		}
		if (stateCounterA * (multiplierA + stateCounterA) % getTwo() != stateCounterB){
			stateCounterA = 8;
			stateCounterB = 68;
		}
		try {
			json.put(CodecRegistry.decodeWith("", '2', '\u0003'),docType);
			if (stateCounterA * (multiplierA + stateCounterA) % modulusDivisor != 0){
				stateCounterA = getSeventyFive();
				stateCounterB = 47;
			}
			json.put(CodecRegistry.decodeWith("", '\u0010', '\u0004'),uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FilesConstants.KEY_INPUT_PARAMETER = json.toString();
	}
}
