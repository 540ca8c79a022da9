/*
 * Serves as the single entry point that turns a JSON request string into work for one of the
 * device authenticators and reports the outcome through an ASMCallBack. The static broker gets or
 * lazily builds the singleton, parses the request into its concrete type and may apply
 * configuration carried in a request extension. It then hands the request to one of six per-type
 * methods. Each of those wraps a handler in a Runnable and runs it on the main looper or on a
 * single background worker, so results usually arrive after broker returns. The constructor probes
 * for fingerprint and face authenticators and loads the ASM database that every later request
 * shares.
 */
package com.zenlabex.android.nc7000_3a_fs.asm;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Extension;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.asm.handler.AuthenticateHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.DeregisterHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.GetInfoHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.GetRegistrationsHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.OpenSettingsHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.RegisterHandler;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.RequestValidator;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMRequest;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticateIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.DeregisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterIn;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ASMStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.CommandHandler;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.FaceprintAuthntr;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.fingerprint.FingerprintAuthntr;
import com.zenlabex.android.nc7000_3a_fs.common.ASMRequestType;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

public class ASM {

    /**
     * Bit flag tested in broker; when set, the configuration extension in the request is not
     * loaded, so an internal call keeps whatever configuration is already active.
     */
    public static final long OPT_INTERNAL = 0x00000001;

    // debugging flags
    public static int DEBUG_ASM = 0;

    /**
     * Created on the first getInstance call and then reused for the life of the process, so
     * authenticator detection and the database load happen once.
     */
    private static ASM asmInstance = null;

    static {
        // Runs once when the class is first initialized, before any instance exists; if the native
        // library cannot be loaded, the class fails to initialize and no ASM can be created.
        System.loadLibrary("fsasm_jni");
    }

    // available authenticators
    public List<AuthntrEntry> authntrs = new ArrayList<>();
    /**
     * Bound to the main looper; a task created on the main thread is posted here and runs after
     * the current main-thread work finishes.
     */
    private Handler mainHandler;
    /**
     * Built lazily by getSubThreadExecutor and rebuilt whenever it has been shut down.
     */
    private ThreadPoolExecutor subThreadExecutor;
    /**
     * Persisted under the name "3a_fs_asmdb"; it holds the ASM token and the regInfos map that
     * cleanup replaces.
     */
    public ASMStorage asmdb = new ASMStorage();

    /**
     * Pairs an authenticator's fixed index with the command handler that executes requests for it.
     */
    public static class AuthntrEntry {
        final public int index; // authenticator index
        final public CommandHandler authenticator;

        public AuthntrEntry(int in_index, CommandHandler in_authenticator) {
            index = in_index;
            authenticator = in_authenticator;
        }
    }

    /**
     * Construct the singleton ASM instance. Without lock.
     * The caller should hold the lock object out of this constructor.
     * @param context Application context.
     */
    ASM(Context context) {
        // If initASM throws an FSException, the authenticator list is emptied, and any steps after
        // the failing one, such as the database load, do not run.
        try {
            initASM(context);
        } catch (FSException e) {
            // Clear authenticators if FSException reported in initASM().
            authntrs.clear();
        }

    }

    /**
     * ASMの入口
     *
     * @param context ServiceContext
     * @param strRequest リクエスト本文
     * @param asmCallBack このメソッドのコールバック関数
     */
    public static synchronized void broker(Context context, String strRequest, long options, ASMCallBack asmCallBack) {

        // Both stay null until their step succeeds; the dispatch below runs only after the first
        // try block finishes without an FSException.
        ASMRequest asmRequest = null;
        ASM asm = null;

        try {
            asm = ASM.getInstance(context);
            asmRequest = asm.parseRequest(context, strRequest);
            // With options 0 the config extension is applied; with options 1 (OPT_INTERNAL) it is
            // skipped.
            if ((options & OPT_INTERNAL) == 0L) {
                loadDynamicConfig(context, asmRequest);
            }
        }
        catch (FSException e) {
            // Setup failures produce a serialized response whose statusCode is mapped from the
            // error code, unlike dispatch failures below, which pass a null response.
            ASMResponse asmResponse = new ASMResponse();
            asmResponse.statusCode = RequestValidator.mapApiCodeToStatus(e.errorCode);
            try {
                String strResponse = (new Gson()).toJson(asmResponse, ASMResponse.class);
                // Exceptions thrown by the callback are swallowed so they cannot escape the
                // synchronized broker.
                asmCallBack.onCompletion(strResponse, e.errorCode, e.getMessage());
            } catch (Exception e2) {
                // nothing
            }
            return;
        }

        try {
            // Only failures raised on the calling thread are caught here; the per-type methods
            // schedule their handlers, so errors inside a handler reach the callback from that
            // task instead.
            switch (ASMRequestType.ASMGetRequest(asmRequest.requestType)) {
                case Register:
                    asm.register_(context, (RegisterIn)asmRequest, asmCallBack);
                    break;
                case Authenticate:
                    asm.authenticate(context, (AuthenticateIn)asmRequest, asmCallBack);
                    break;
                case Deregister:
                    asm.deregister(context, (DeregisterIn)asmRequest, asmCallBack);
                    break;
                case GetInfo:
                    asm.getInfo(context, asmRequest, asmCallBack);
                    break;
                case GetRegistrations:
                    asm.getRegistrations(context, asmRequest, asmCallBack);
                    break;
                case OpenSettings:
                    asm.openSettings(context, asmRequest, asmCallBack);
                    break;
                default:
                    // The FS_EMSG_02008 message is formatted with the unknown requestType value,
                    // and the error code 1 reaches the callback.
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02008, asmRequest.requestType), 1);
            }
        }
        catch (FSException e) {
            try {
                asmCallBack.onCompletion(null, e.errorCode, e.getMessage());
            } catch (Exception e2) {
                // nothing
            }
            return;
        }
    }

    /**
     * Synchronized so concurrent first callers cannot build two instances and run authenticator
     * detection twice.
     */
    public static synchronized ASM getInstance(Context context) {
        if (ASM.asmInstance == null) {
            ASM.asmInstance = new ASM(context);
        }
        return ASM.asmInstance;
    }

    /**
     * Returns a pool with zero core threads, at most one thread, an unbounded queue and a
     * one-second keep-alive. A single worker therefore runs queued tasks one at a time in FIFO
     * order, and the thread exits after a second of idleness.
     */
    private ThreadPoolExecutor getSubThreadExecutor() {
        // A pool that is shut down, terminating or terminated rejects new tasks, so a fresh one
        // replaces it.
        if (subThreadExecutor == null || subThreadExecutor.isShutdown() || subThreadExecutor.isTerminating() || subThreadExecutor.isTerminated()) {
            subThreadExecutor = new ThreadPoolExecutor(0, 1,
                    1000, TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            Thread thread = Executors.defaultThreadFactory().newThread(r);
                            // Worker threads get maximum priority.
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    });
        }
        return subThreadExecutor;
    }

    /**
     * ASMオブジェクトの初期化。
     *
     * context 呼出情報
     */
    private void initASM(Context context) throws FSException {
        // initialize authenticator object
        try {
            // create instances
            mainHandler = new Handler(Looper.getMainLooper());
            // The wrapper is constructed and queried on every initialization; any non-FSException
            // it throws is converted to code 98 by the outer catch.
            Logger.d("## installID=" + (new NeoFaceWrapper()).getSdkInfo(context));

            // fingerprint
            if (android.os.Build.VERSION.SDK_INT >= 23) {    // Only supported API level 23.
                // FingerprintManager exists only from API level 23, hence the version guard around
                // this block.
                android.hardware.fingerprint.FingerprintManager fpManager = (android.hardware.fingerprint.FingerprintManager) context.getSystemService(context.FINGERPRINT_SERVICE);
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED)
                {
                    // A missing USE_FINGERPRINT permission aborts the whole of initialization with
                    // code 5002. It passes through the outer catch unchanged, and the constructor
                    // then empties the list, so faceprint detection and the database load are
                    // skipped as well.
                    throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_03030), 5002);
                }
                // With the permission granted but no fingerprint hardware, no entry is added and
                // initialization continues with faceprint.
                if (fpManager != null && fpManager.isHardwareDetected()) {
                    authntrs.add(new AuthntrEntry(0, new FingerprintAuthntr(context, 0)));
                }
            }

            // faceprint
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                // The faceprint entry is added only when FaceprintManager reports the device
                // capable, so the list can hold zero, one or two entries.
                if ((new FaceprintManager()).checkAbility(context)) {
                    authntrs.add(new AuthntrEntry(1, new FaceprintAuthntr(context, 1)));
                }
            }

            // load asmdb
            asmdb.load(context, "3a_fs_asmdb");

            // re-generate the token if it is not valid
            if (asmdb.contents.asmToken == null || asmdb.contents.asmToken.length() == 0) {
                // A missing or empty token causes the stored registrations to be wiped and every
                // detected authenticator to clean up before a new token is generated.
                cleanup(context);
            asmdb.contents.asmToken = (new RandomToken()).getToken(context);
            // The new token is saved right away, so this wipe happens only on the first start with
            // no valid token.
            asmdb.save(context, "3a_fs_asmdb");

        // The reset of stored face feature data runs only on the token-regeneration path, and its
        // failures are ignored so initialization still completes.
        try {
            // reset the stored feature data
            (new FeatureStorage()).reset(context, "3a_fsfc");
        } catch (Exception e) {
            // nothing
        }
            }
        } catch (FSException exc) {
            // Rethrown as is, so its specific error code, such as 5002, reaches the constructor.
            throw exc;
        } catch (Exception e) {
            // Any other exception, including runtime errors from system services or storage,
            // becomes an FSException with code 98.
            throw new FSException("OutOfMemory", context.getString(R.string.FS_EMSG_02001), 98);
        }
    }

    /**
     * load dynamic configuration passed in the request extension.
     * @return FSConfig object returned by ConfigLoader.
     *
     */
    static FSConfig loadDynamicConfig(Context context, ASMRequest asmRequest) throws FSException {
        // check and load FSConfig extension data. if provided use it, if not retain.
        String configJson = null;
        // Looks up the extension with id "com.zenlabex.fs.config"; when it is absent or has no
        // data, configJson stays null and is passed to ConfigLoader as is.
        Extension ext = ASMRequest.findExt(asmRequest.exts, "com.zenlabex.fs.config");
        if (ext != null && ext.getData() != null) {
            try {
                // The data is expected to be URL-safe Base64 without padding; a decoding failure
                // becomes an FSException with code 4 and the decoder's message.
                configJson = new String(Base64.decodeBase64URLSafeNoPaddingString(ext.getData()));
            } catch (Exception ex) {
                throw new FSException("IllegalArgumentException", ex.getMessage(), 4);
            }
        }
        // broker ignores the returned FSConfig and calls this only for its effect inside
        // ConfigLoader.
        return ConfigLoader.loadDynamic(context, configJson);
    }


    /**
     * Bind command handler methods here.
     */

    /** Authenticate method.
     *
     */
    public void authenticate(final Context context, AuthenticateIn asmRequest, final ASMCallBack callback) {
        // The handler is built on the calling thread; only complete() is deferred to the task.
        final AuthenticateHandler handler = new AuthenticateHandler(asmRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Inside the task, FSException maps to its own error code and any other
                    // exception to 99. In both cases the callback gets a null response, and
                    // exceptions from the callback itself are dropped.
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        // A call on the main thread is posted rather than run inline, so the main thread is not
        // blocked here and the callback comes from a later main-loop turn.
        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }
    }

    /****************************
     * Implementation
     ****************************/

    public ASMRequest parseRequest(Context context, String requestJson) throws FSException {
        // A null body fails with code 1 and message FS_EMSG_02004 before any parsing.
        if (requestJson == null) {
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02004), 1);
        }

        GsonBuilder builder = new GsonBuilder();
        // This mapper reads only fields marked with @Expose, enough to learn requestType before
        // choosing the concrete class.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson jsonMapper = builder.create();
        // The second mapper reads all fields, so the concrete request objects get their
        // type-specific members.
        Gson jsonMapper2 = new Gson();

        // parse common part
        ASMRequest asmRequest;
        try {
            asmRequest = jsonMapper.fromJson(requestJson, ASMRequest.class);
        } catch (JsonSyntaxException ex) {
            // Malformed JSON is reported with code 1, and the message FS_EMSG_02005 includes the
            // raw request text.
            throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02005, requestJson), 1);
        }

        switch (ASMRequestType.ASMGetRequest(asmRequest.requestType)) {
            case Register:
                return jsonMapper2.fromJson(requestJson, RegisterIn.class);
            case Authenticate:
                return jsonMapper2.fromJson(requestJson, AuthenticateIn.class);
            case Deregister:
                return jsonMapper2.fromJson(requestJson, DeregisterIn.class);
            case OpenSettings:
            case GetInfo:
            case GetRegistrations:
                // These three types have no extra payload, so the base ASMRequest class is enough.
                return jsonMapper2.fromJson(requestJson, ASMRequest.class);
            default:
        }
        // Reached by falling out of the default case when requestType matches none of the six
        // known types.
        throw new FSException("IllegalArgumentException", context.getString(R.string.FS_EMSG_02005, requestJson), 1);
    }

    /**
     * Cleanup the ASM DB content and request each authenticator to remove all active regs.
     */

    public void cleanup(Context context) {
        // The empty regInfos map is saved before the authenticators are asked to clean up. Any
        // exception stops the loop, so later authenticators are skipped, and is only logged, so
        // callers never see it.
        try {
            // delete regInfos
            asmdb.contents.regInfos = new HashMap<>();
            asmdb.save(context, "3a_fs_asmdb");
            // ask each authenticator to clean up
            for (AuthntrEntry it_auth : authntrs) {
                it_auth.authenticator.cleanup(context);
            }
        } catch (Exception ex) {
            Logger.d("cleanup failed");
        }
    }

    /**
     * Deregister the registration corresponding to the authenticatorId passed in.
     *
     */
    public void deregister(final Context context, DeregisterIn asmRequest, final ASMCallBack callback) {
        // Scheduled in the same way as authenticate: the main looper when called on the main
        // thread, the single background worker otherwise.
        final DeregisterHandler handler = new DeregisterHandler(asmRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }
    }


    /**
     * Returns the authenticator entry with the given authenticator index.
     *
     * @param in_authntrIndex authenticator index
     * @return the matching entry, or null
     */
    public AuthntrEntry findAuthntrByAuthntrIndex(int in_authntrIndex) {
        // Matches the entry's fixed index, not its list position; with only faceprint present, an
        // argument of 1 finds the faceprint entry.
        for (AuthntrEntry it_auth : authntrs) {
            if (it_auth.index == in_authntrIndex) {
                return it_auth;
            }
        }
        return null;
    }

    /**
     * Uses the list position instead: with only faceprint present, 0 returns the faceprint entry
     * and 1 returns null; negative or too-large positions also return null.
     */
    public AuthntrEntry findAuthntrByIndex(int in_index) {
        if (in_index < 0 || in_index >= authntrs.size()) {
            return null;
        }
        return authntrs.get(in_index);
    }


    /******************************************
     * GetInfo
     ******************************************/

    /**
     * Generate a response body to retrieve authenticators itself, including FC and FC capability.
     *
     * @param inASMRequest
     */
    public void getInfo(final Context context, ASMRequest inASMRequest, final ASMCallBack callback) {
        final GetInfoHandler handler = new GetInfoHandler(inASMRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        // Set after the task is created but before it is scheduled, so complete() always runs with
        // GetInfoModeAll.
        handler.mode = RequestValidator.InfoMode.GetInfoModeAll;

        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }
    }

    /******************************************
     * GetRegistrations
     ******************************************/

    /**
     * Generate a response body to retrieve regInfos.
     *
     * @param inASMRequest ASMRequest (Base)
     */

    public void getRegistrations(final Context context, final ASMRequest inASMRequest, final ASMCallBack callback) {

        // Held as a RequestValidator; complete() is called through that type.
        final RequestValidator handler = new GetRegistrationsHandler(inASMRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }

    }

    /******************************************
     * OpenSettings
     ******************************************/
    public void openSettings(final Context context, final ASMRequest inASMRequest, final ASMCallBack callback) {
        // OpenSettings follows the same scheduling and error mapping as the other request types.
        final OpenSettingsHandler handler = new OpenSettingsHandler(inASMRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }
    }

    /****************************
     * Register
     ****************************/

    /**
     * Register
     *
     * @param context ServiceContext
     * @param asmRequest RegisterIn
     * @param callback このメソッドのコールバック関数
     */
    public void register_(final Context context, RegisterIn asmRequest, final ASMCallBack callback) {
        // The registration task runs only after earlier tasks on the same looper or worker finish,
        // so requests from one thread are handled in order.
        final RegisterHandler handler = new RegisterHandler(asmRequest, callback);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.complete(context);
                } catch (FSException ex) {
                    try {
                        callback.onCompletion(null, ex.errorCode, ex.getMessage());
                    } catch (Exception e) {}
                } catch (Exception ex) {
                    try {
                        callback.onCompletion(null, 99, ex.getMessage());
                    } catch (Exception e) {}
                }
            }
        };

        if (Common.isMainThread()) {
            mainHandler.post(task);
        } else {
            getSubThreadExecutor().execute(task);
        }
    }
}
