/*
 * Upgrades stored feature contents to layout version 3 by re-encoding every record's feature. Each
 * stored base64url string is decoded, passed through NeoFaceWrapper.verifyPair in fixed-size
 * native-order buffers, and the output is encoded back. A null input yields SUCCESS, while a
 * foreign type or contents already at version 3 or later yield NOT_CONVERTED.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

public class FeatureConverter3 extends ContentsConverter {
    private final int CONVERT_TO_VERSION = 3;
    /**
     * Capacity of both direct buffers; the decoded input must fit in it, since ByteBuffer.put
     * throws BufferOverflowException on anything longer.
     */
    static private final int FEATURE_SIZE = 2000;


    public FeatureConverter3() {
    }

    @Override
    public CONVERT_STATUS convert(Context context, Object oldContents) {
        if (oldContents == null) {
            FeatureStorageContentsT newContents = new FeatureStorageContentsT(null);
            return CONVERT_STATUS.SUCCESS;
        }

        if (!(oldContents instanceof FeatureStorageContentsT)) {
            return CONVERT_STATUS.NOT_CONVERTED;
        }

        FeatureStorageContentsT contents = (FeatureStorageContentsT)oldContents;
        // version up?
        if (contents.contentVersion >= CONVERT_TO_VERSION) {
            return CONVERT_STATUS.NOT_CONVERTED;
        }
        // The version is stamped before the loop, and the records are then rewritten in place.
        contents.contentVersion = CONVERT_TO_VERSION;

        FeatureStorageRecord record;
        Iterator it = contents.records.iterator();
        while (it.hasNext()) {
            record = (FeatureStorageRecord) it.next();
            // A feature that cannot be decoded or converted is replaced by an empty string rather
            // than aborting the upgrade.
            record.feature = convertFeature(context, record.feature);
        }

        return CONVERT_STATUS.SUCCESS;
    }

    String convertFeature(Context context, String featureB64) {
        // base64url no padding
        byte[] featureIn = null;
        if (featureB64 != null) {
            try {
                featureIn = Base64.decodeBase64URLSafeNoPaddingString(featureB64);
            } catch (Exception e) {
            }
        }
        // Covers a null input as well as a decode that threw, so both end in an empty result.
        if (featureIn == null) {
            return "";
        }

        ByteBuffer featureDatInputBuffer = ByteBuffer.allocateDirect(FEATURE_SIZE);
        ByteBuffer featureDatOutputBuffer = ByteBuffer.allocateDirect(FEATURE_SIZE);

        featureDatInputBuffer.order(ByteOrder.nativeOrder());
        featureDatInputBuffer.put(featureIn, 0, featureIn.length);
        featureDatOutputBuffer.order(ByteOrder.nativeOrder());

        int result = new NeoFaceWrapper().verifyPair(context, featureDatInputBuffer, featureDatOutputBuffer);
        // Only a result of exactly 1 counts as success; any other value empties the feature.
        if (result != 1) {
            return "";
        }

        // The whole capacity is copied, not just the bytes verifyPair wrote, so every converted
        // feature encodes 2000 bytes, which is 2667 characters without padding.
        byte[] featureDatOutput = new byte[featureDatOutputBuffer.capacity()];
        // Reading through a duplicate leaves the output buffer's own position unchanged.
        ByteBuffer tmpBuf = featureDatOutputBuffer.duplicate();
        tmpBuf.get(featureDatOutput);
        String featureB64Out = Base64.encodeBase64URLSafeNoPaddingString(featureDatOutput);

        // clear feature
        featureDatInputBuffer.clear();
        featureDatOutputBuffer.clear();

        return featureB64Out;
    }

}
