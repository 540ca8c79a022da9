package com.zenlabex.android.nc7000_3a_fs.client;

import auth.metadata.statement.i_2;

/**
 * コールバック
 */
final class ChooseCallbackAdapter extends i_2 {



}
