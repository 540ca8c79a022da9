/*
 * Supplies the face-print implementation to the FeatureManager base, creating a new
 * FaceprintManagerImpl on each call.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

/**
 * 顔登録管理メニュークラス
 * 
 */
public class FaceprintManager extends FeatureManager {

    @Override
    protected FeatureManagerImpl getFeatureManagerImpl() {
        return new FaceprintManagerImpl();
    }
}
