/*
 * Builds the ordered list of liveness actions that a session runs. When liveness is disabled the
 * list holds a single blink action. In demo mode 1, a list made only of configured blink2 entries
 * is used as is. Otherwise actions are drawn at random from candidates built from the config, and
 * a see-center action is appended last. Each candidate is an Object array holding a base action
 * ID, a constructor argument and a key that tells directional variants apart; the int overload of
 * createAction turns the first two into an instance.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.config.LivenessConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class LivenessActionFactory {
	/**
	 * With no configured actions, every kind is offered: smile, tilt, two pan directions, two roll
	 * directions and three close-eye types, nine entries in all. Otherwise only kinds whose name
	 * is found in the config are offered, each with all its variants.
	 */
	static List<Object[]> buildCandidates(Context context, LivenessConfig livenessConfig){
		List<Object[]> candidates = new ArrayList<Object[]>();

		if((livenessConfig.mActions == null) || (livenessConfig.mActions.size() == 0)){
			// Entry layout: [0] is the ID passed to createAction, [1] its argument, and [2] the
			// key compared with the previous action's getActionID to avoid repeats. Kinds without
			// a direction use 0 and their own ID.
			candidates.add(new Object[]{ LivenessAction.ACTIONID_SMILE, 0, LivenessAction.ACTIONID_SMILE });

			candidates.add(new Object[]{ LivenessAction.ACTIONID_TILT, 0, LivenessAction.ACTIONID_TILT });

			candidates.add(new Object[]{ LivenessAction.ACTIONID_PAN, LivenessPanAction.PAN_DIR.PAN_RIGHT, LivenessAction.ACTIONID_PAN + LivenessPanAction.PAN_DIR.PAN_RIGHT.ordinal() });
			candidates.add(new Object[]{ LivenessAction.ACTIONID_PAN, LivenessPanAction.PAN_DIR.PAN_LEFT, LivenessAction.ACTIONID_PAN + LivenessPanAction.PAN_DIR.PAN_LEFT.ordinal() });

			candidates.add(new Object[]{ LivenessAction.ACTIONID_ROLL, LivenessRollAction.ROLL_DIR.ROLL_RIGHT, LivenessAction.ACTIONID_ROLL + LivenessRollAction.ROLL_DIR.ROLL_RIGHT.ordinal() });
			candidates.add(new Object[]{ LivenessAction.ACTIONID_ROLL, LivenessRollAction.ROLL_DIR.ROLL_LEFT, LivenessAction.ACTIONID_ROLL + LivenessRollAction.ROLL_DIR.ROLL_LEFT.ordinal() });

			candidates.add(new Object[]{ LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT, LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT.ordinal() });
			candidates.add(new Object[]{ LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT, LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT.ordinal() });
			candidates.add(new Object[]{ LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH, LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH.ordinal() });
			return candidates;
		}

		// Liveness Config
		//  Smile
		if( livenessConfig.findActionConfig(context, "smile") != null )
			candidates.add(new Object[]{ LivenessAction.ACTIONID_SMILE, 0, LivenessAction.ACTIONID_SMILE });

		//  Tilt
		if( livenessConfig.findActionConfig(context, "tilt") != null )
			candidates.add(new Object[]{ LivenessAction.ACTIONID_TILT, 0, LivenessAction.ACTIONID_TILT });

		//  Pan
		if( livenessConfig.findActionConfig(context, "pan") != null ) {
			candidates.add(new Object[]{LivenessAction.ACTIONID_PAN, LivenessPanAction.PAN_DIR.PAN_RIGHT, LivenessAction.ACTIONID_PAN + LivenessPanAction.PAN_DIR.PAN_RIGHT.ordinal()});
			candidates.add(new Object[]{LivenessAction.ACTIONID_PAN, LivenessPanAction.PAN_DIR.PAN_LEFT,  LivenessAction.ACTIONID_PAN + LivenessPanAction.PAN_DIR.PAN_LEFT.ordinal() });
		}

		//  Roll
		if( livenessConfig.findActionConfig(context, "roll") != null ) {
			candidates.add(new Object[]{LivenessAction.ACTIONID_ROLL, LivenessRollAction.ROLL_DIR.ROLL_RIGHT, LivenessAction.ACTIONID_ROLL + LivenessRollAction.ROLL_DIR.ROLL_RIGHT.ordinal() });
			candidates.add(new Object[]{LivenessAction.ACTIONID_ROLL, LivenessRollAction.ROLL_DIR.ROLL_LEFT,  LivenessAction.ACTIONID_ROLL + LivenessRollAction.ROLL_DIR.ROLL_LEFT.ordinal() });
		}

		//  Close_eye
		if( livenessConfig.findActionConfig(context, "close_eye") != null ) {
			candidates.add(new Object[]{LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT, LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_RIGHT.ordinal() });
			candidates.add(new Object[]{LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT,  LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_LEFT.ordinal() });
			candidates.add(new Object[]{LivenessAction.ACTIONID_CLOSE_EYE, LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH,  LivenessAction.ACTIONID_CLOSE_EYE + LivenessCloseEyeAction.CLOSE_TYPE.EYE_BOTH.ordinal() });
		}

		// The list can be empty if none of the five names is configured. In that case
		// createAction skips the random pick and adds only the see-center action.
		return candidates;
	}


	/**
	 * Maps a base ID to a new action, casting arg to the enum its constructor expects. Any other
	 * ID, including ACTIONID_BLINK, returns null.
	 */
	static LivenessAction createAction(Context context, int actionID, Object arg){
		switch(actionID){
			case LivenessAction.ACTIONID_CLOSE_EYE:   return new LivenessCloseEyeAction(context, (LivenessCloseEyeAction.CLOSE_TYPE) arg);
			case LivenessAction.ACTIONID_NONE:        return new LivenessNoneAction(context);
			case LivenessAction.ACTIONID_PAN:         return new LivenessPanAction(context, (LivenessPanAction.PAN_DIR) arg);
			case LivenessAction.ACTIONID_ROLL:        return new LivenessRollAction(context, (LivenessRollAction.ROLL_DIR) arg);
			case LivenessAction.ACTIONID_SEE_CENTER:  return new LivenessSeeCenterAction(context);
			case LivenessAction.ACTIONID_SMILE:       return new LivenessSmileAction(context);
			case LivenessAction.ACTIONID_TILT:        return new LivenessTiltAction(context);
			case LivenessAction.ACTIONID_BLINK2:      return new LivenessBlink2Action(context);
			default:
				return null;
		}
	}

	public static List<LivenessAction> createAction(Context context, LivenessConfig livenessConfig){
		List<LivenessAction> ret = new ArrayList<LivenessAction>();
		// When liveness is disabled, the config is skipped and the result is always one blink
		// action.
		if( ! livenessConfig.mEnable ){
			ret.add(new LivenessBlinkAction(context));
			return ret;
		}

		List<LivenessAction> spainTest201804Action = createSpain201804Action(context, livenessConfig);
		// A non-empty demo list replaces random selection; a null or empty one falls through.
		if( spainTest201804Action != null && spainTest201804Action.size() > 0 ){
			return spainTest201804Action;
		}

		List<Object[]> candidates = buildCandidates(context, livenessConfig);
		// Draws mActionCount-1 actions, leaving the last slot for see-center. For example, a count
		// of 3 gives two random actions then see-center, a count of 1 gives only see-center, and 0
		// or less gives an empty list.
		SecureRandom rand = new SecureRandom();
		while((livenessConfig.mActionCount > 0 ) && ( ret.size() < livenessConfig.mActionCount-1 ) && !candidates.isEmpty()){
			Object[] entry = candidates.get(rand.nextInt(candidates.size()));
			// A pick whose key equals the previous action's ID is redrawn, so the same action does
			// not run twice in a row. With a single candidate, repeats are allowed; otherwise the
			// loop could never finish.
			if(( ret.size() > 0 ) && (candidates.size() > 1 ) && (ret.get(ret.size()-1).getActionID() == (Integer)entry[2]) ){
				continue;
			}
			ret.add(createAction( context, (Integer)entry[0], entry[1]));
		}
		if( livenessConfig.mActionCount > 0 )
			ret.add(new LivenessSeeCenterAction(context));
		return ret;
	}

	static List<LivenessAction> createSpain201804Action(Context context, LivenessConfig livenessConfig) {
		// Used only in demo mode 1. Every configured entry must be named blink2, and each becomes
		// a blink2 action built from its four raw parameter strings in config order. Any other
		// name returns null, as does any exception, such as from a null action list, a null name
		// or an entry of another type.
		if( livenessConfig.mDemoMode != 1 ) return null;
		try {
			List<LivenessAction> ret = new ArrayList<LivenessAction>();
			for(LivenessConfig.ActionConfig entry: (List<LivenessConfig.ActionConfig>)livenessConfig.mActions ){
				if(entry.mName.compareTo("blink2") == 0 ){
					ret.add(new LivenessBlink2Action(context, entry.mParam1, entry.mParam2, entry.mParam3, entry.mParam4));
				} else {
					return null;
				}
			}
			// An empty action list yields an empty list, which the caller treats like null.
			return ret;
		}catch(Exception e){
			return null;
		}
	}

}
