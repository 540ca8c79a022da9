package com.zenlabex.android.kycasm.manager;

import android.content.Context;

import text.codec.StringDecoder;

import com.zenlabex.android.kycasm.Utils.Logger;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessBlink2Action;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessBlinkAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessCloseEyeAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessNoneAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessPanAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessRollAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessSeeCenterAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessSmileAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessTiltAction;
import com.zenlabex.android.nc7000_3a_fs.config.LivenessConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LivenessActionRegenerateFactory {
    private LivenessActionRegenerateFactory() {
    }

    // Each candidate is {action type, action parameter, action id}.
    private static List<Object[]> buildCandidates(Context context, LivenessConfig liveness) {
        List<Object[]> actions = new ArrayList<>();
        if (liveness.mActions == null || liveness.mActions.isEmpty()) {
            actions.add(new Object[]{6000, 0, 6000});
            actions.add(new Object[]{7000, 0, 7000});
            actions.add(new Object[]{3000, LivenessPanAction.PAN_DIR.PAN_RIGHT, 3000 + LivenessPanAction.PAN_DIR.PAN_RIGHT.ordinal()});
            actions.add(new Object[]{3000, LivenessPanAction.PAN_DIR.PAN_LEFT, 3000 + LivenessPanAction.PAN_DIR.PAN_LEFT.ordinal()});
            actions.add(new Object[]{4000, LivenessRollAction.ROLL_DIR.ROLL_RIGHT, 4000 + LivenessRollAction.ROLL_DIR.ROLL_RIGHT.ordinal()});
            actions.add(new Object[]{4000, LivenessRollAction.ROLL_DIR.ROLL_LEFT, 4000 + LivenessRollAction.ROLL_DIR.ROLL_LEFT.ordinal()});
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT.ordinal()});
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT.ordinal()});
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH.ordinal()});
            return actions;
        }

        if (liveness.findActionConfig(context, StringDecoder.decode("", '\u00d1', '\u001f', '\u0002')) != null) {
            actions.add(new Object[]{6000, 0, 6000});
        }
        if (liveness.findActionConfig(context, StringDecoder.decode("", '\u00e5', '\u0004')) != null) {
            actions.add(new Object[]{7000, 0, 7000});
        }
        if (liveness.findActionConfig(context, StringDecoder.decode("", '\u00eb', '+', '\0')) != null) {
            actions.add(new Object[]{3000, LivenessPanAction.PAN_DIR.PAN_RIGHT, 3000 + LivenessPanAction.PAN_DIR.PAN_RIGHT.ordinal()});
            actions.add(new Object[]{3000, LivenessPanAction.PAN_DIR.PAN_LEFT, 3000 + LivenessPanAction.PAN_DIR.PAN_LEFT.ordinal()});
        }
        if (liveness.findActionConfig(context, StringDecoder.decode("", '\u00ae', '\u0003')) != null) {
            actions.add(new Object[]{4000, LivenessRollAction.ROLL_DIR.ROLL_RIGHT, 4000 + LivenessRollAction.ROLL_DIR.ROLL_RIGHT.ordinal()});
            actions.add(new Object[]{4000, LivenessRollAction.ROLL_DIR.ROLL_LEFT, 4000 + LivenessRollAction.ROLL_DIR.ROLL_LEFT.ordinal()});
        }
        if (liveness.findActionConfig(context, StringDecoder.decode("", '\u00d6', '\u0003')) != null) {
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT.ordinal()});
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT.ordinal()});
            actions.add(new Object[]{1000, LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH, 1000 + LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH.ordinal()});
        }

        return actions;
    }

    private static LivenessAction createAction(Context context, int id, Object param) {
        LivenessAction action = null;

        if (id == 5000) {
            action = new LivenessSeeCenterAction(context);
        } else if (id == 6000) {
            action = new LivenessSmileAction(context);
        } else if (id == 7000) {
            action = new LivenessTiltAction(context);
        } else if (id == 3000) {
            action = new LivenessPanAction(context, (LivenessPanAction.PAN_DIR) param);
        } else if (id == 4000) {
            action = new LivenessRollAction(context, (LivenessRollAction.ROLL_DIR) param);
        } else if (id == 1000) {
            action = new LivenessCloseEyeAction(context, (LivenessCloseEyeAction.CLOSE_TYPE) param);
        } else if (id == 2000) {
            action = new LivenessNoneAction(context);
        } else if(id == 9000){
            action = new LivenessBlink2Action(context);
        }

        return action;
    }

    public static List<LivenessAction> createAction(Context context, LivenessConfig liveness, Set<Integer> regenerateActions) {
        List<LivenessAction> livenessActions = new ArrayList<>();
        if (liveness.mEnable) {
            List<Object[]> actions = buildCandidates(context, liveness);

            StringBuilder sb = new StringBuilder();
            for (Integer action : regenerateActions) {
                sb.append(action + StringDecoder.decode("", '0', '\u0003'));
            }
            Logger.d(StringDecoder.decode("", '\u00e4', 'b', '\0') + sb.toString());
            sb.setLength(0);

            for (Object[] action : actions) {
                sb.append(action[2]).append(StringDecoder.decode("", '<', '\u0001'));
            }
            String str = sb.toString();
            Logger.d(StringDecoder.decode("", '\u00e5', '\u001f', '\u0003') + str);

            if (!regenerateActions.isEmpty()) {
                Iterator iterator = actions.iterator();
                while (iterator.hasNext()) {
                    Object[] action = (Object[]) iterator.next();
                    if (regenerateActions.contains((Integer) action[2])) {
                        iterator.remove();
                    }
                }
            }
            sb.setLength(0);

            Iterator iterator = actions.iterator();
            while (iterator.hasNext()) {
                Object[] action = (Object[]) iterator.next();
                sb.append(action[2]).append(StringDecoder.decode("", 'x', '\0'));
            }
            Logger.d(StringDecoder.decode("", '6', '\u0002') + sb.toString());

            if (actions.isEmpty()) {
                actions = buildCandidates(context, liveness);
            }

            SecureRandom random = new SecureRandom();
            while (liveness.mActionCount > 0 && livenessActions.size() < (liveness.mActionCount - 1) && !actions.isEmpty()) {
                Object[] action = actions.get(random.nextInt(actions.size()));
                //Avoid repeating the previous action when there is a choice.
                if (livenessActions.isEmpty() || actions.size() <= 1
                        || livenessActions.get(livenessActions.size() - 1).getActionID() != (int) action[2]) {
                    LivenessAction livenessAction = createAction(context, (int) action[0], action[1]);
                    livenessActions.add(livenessAction);
                }
            }

            if (liveness.mActionCount > 0) {
                livenessActions.add(new LivenessSeeCenterAction(context));
            }
        } else {
            livenessActions.add(new LivenessBlinkAction(context));
        }

        return livenessActions;
    }


    public static String SKIP_DEBUG = "";
    public static int state = 86;
    public static int modulus = 2;
    public static int expected;
    public static int offset = 1;

    public static int getStepZero() {
        return 0;
    }

    public static int getStepSixtyOne() {
        return 61;
    }

    public static int getStepTwo() {
        return 2;
    }

    public static int getStepOne() {
        return 1;
    }

    static {
        state = 86;
        offset = 1;
        int i = state;
        if (i * (offset + i) % modulus != 0) {
            state = 77;
            expected = getStepSixtyOne();
        }
        try {
            String str = SKIP_DEBUG;
            int i5 = state;
            if ((i5 + offset) * i5 % modulus != expected) {
                state = 75;
                expected = 0x24;
            }
            SKIP_DEBUG = StringDecoder.decode(str, (char) 4, (char) 2);
        }
        catch (Exception runtimeException) {
            throw runtimeException;
        }
    }
}
