/*
 * Gson-serialised feature contents made of a layout version and a record list, plus helpers over
 * the list. These cover unique ID generation, validation and insertion, default-name search,
 * lookup and deletion. Subclasses supply the name format and the maximum count.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckEmpty;
import com.zenlabex.android.nc7000_3a_fs.utils.ValueCheckSpec;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FeatureStorageContentsT<R extends FeatureStorageRecord> {
    @SerializedName("version")
    public long contentVersion = 0L;

    @SerializedName("records")
    public List<R> records = new ArrayList<R>();

    private static final int FEATUREID_LENGTH = 32;

    public FeatureStorageContentsT() {
    }

    /**
     * Only contents created this way start at the current version; the no-argument constructor
     * leaves 0, so converters will upgrade them.
     */
    public FeatureStorageContentsT( Context context ) {
        contentVersion = FeatureStorage.FEATURE_CONTENT_VERSION;
    }

    public R getRecord(int index) {
        // Out-of-range and negative indexes, or a null list, give null instead of throwing.
        if (index < 0 || this.records == null || !(this.records.size() > index))
            return null;

        return this.records.get(index);
    }

    public String getFeatureID() {
        // Draws 32-character alphanumeric IDs until findFeature finds no record with the same ID
        // in the current list.
        while (true) {
            // new feature ID
            RandomString randomString = RandomString.getInstance();
            String featureID = randomString.genAlphaNum(FEATUREID_LENGTH);
            // already exists ?
            String key = findFeature(featureID);
            if (key == null) {
                return featureID;
            }
        }
    }

    public void verifyRecord(R record, Context context) throws FSException {
        final ValueCheckSpec[] check = new ValueCheckSpec[] {
                // featureID
                new ValueCheckSpec(new CheckEmpty(record.featureID), 1, context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05016)),
                // feature
                new ValueCheckSpec(new CheckEmpty(record.feature), 1, context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05015)),
                // name
                new ValueCheckSpec(new CheckEmpty(record.name), 1, context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05017)),
        };
        // Checks run in order (ID, feature, name), so only the first empty field is reported, each
        // with error code 1.
        for (ValueCheckSpec spec : check) {
            if (!spec.checker.check()) {
                throw new FSException("IllegalArgumentException", spec.errorMsg, spec.errorCode);
            }
        }

        // duplicate ID check
        String duplicate = findFeature(record.featureID);
        if (duplicate != null) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05018), 1);
        }
        // set time check
        if (record.regTime <= 0) {
            String errMsg = String.format(context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05019), record.regTime);
            throw new FSException("IllegalArgumentException", errMsg, 1);
        }
    }

    /**
     * A base value of 0 makes findName's search loop run zero times and return null.
     */
    protected int getFeatureMaxCount() {
        // override
        return 0;
    }

    protected String getFeatureDftName( Context context, int index ) {
        // override
        return null;
    }

    public String findName(Context context) {
        Set<String> names = new HashSet<String>();

        int idx;
        // make current name list
        for (idx = 0; idx < records.size(); idx++) {
            FeatureStorageRecord rec = records.get(idx);
            String tmp = rec.name;
            if (tmp != null) {
                names.add(tmp);
            }
        }

        // max check
        int maxCnt = getFeatureMaxCount();

        // search for unused name
        for (idx = 1; idx <= maxCnt; idx++) {
            String tmp = getFeatureDftName( context, idx );
            if (!names.contains(tmp)) {
                return  tmp;
            }
        }
        return null;
    }

    public String findFeature(String featureID) {
        if (records.size() == 0) {
            return null;
        }

        for (R rec : records) {
            // Each record's featureID must be non-null here; records added through addRecord have
            // passed the empty-ID check.
            if (rec.featureID.equals(featureID)) {
                // Returns the stored feature string rather than the record, so callers use a null
                // result as "no such ID".
                return rec.feature;
            }
        }
        return null;
    }

    public void addRecord(R record, Context context) throws FSException {
        if (record == null) {
            throw new FSException("IllegalArgumentException", context.getResources().getString(com.zenlabex.android.nc7000_3a_fs.fsasm.R.string.FS_EMSG_05014), 1);
        }

        // Validation comes before insertion, so a record that fails any check never enters the
        // list.
        verifyRecord(record, context);

        this.records.add(record);
    }

    public void deleteRecord(String featureID) {
        if( this.records == null ) {
            return;
        }
        for (Iterator<R> it = this.records.iterator(); it.hasNext();) {
            FeatureStorageRecord featureRecord = it.next();
            String tmpFeatureId = featureRecord.featureID;
            // Only the first match is removed; verifyRecord rejects duplicate IDs, so records
            // added through addRecord leave at most one match.
            if (tmpFeatureId.equals(featureID)) {
                it.remove();
                return;
            }
        }
    }
}
