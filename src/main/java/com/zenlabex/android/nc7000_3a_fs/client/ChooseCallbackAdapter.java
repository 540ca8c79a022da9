package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;


/**
 * コールバック
 */
final class ChooseCallbackAdapter extends MatchCriteria {



}
