/*
 * Backs the feature ListView with a raw record list and a filtered view of it. When the filter
 * text is empty, the filtered view is the raw list itself; otherwise it is a new list of the
 * records whose name contains the text. addRecord, updateRecord and deleteRecord change the raw
 * list and then filter again using the stored filter text. Callers must call notifyDataSetChanged
 * afterwards. Positions refer to the filtered list, while getFeatureCount counts raw records.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;
import java.util.List;

public class FeatureDataSource extends BaseAdapter {

	/**
	 * A non-null list given to load is kept by reference, so adding, updating or deleting changes
	 * that same list object.
	 */
	private List<FeatureStorageRecord> mRawDataSource;
	private List<FeatureStorageRecord> mFilteredDataSource;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private String mFilterText;


	public FeatureDataSource(Context context, List<FeatureStorageRecord> records, String filterText) {
		super();

		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFilterText = filterText;

		load(records, filterText);
	}

	public FeatureDataSource(Context context) {
		super();

		this.mContext = context;
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mRawDataSource = new ArrayList<>();
		this.mFilteredDataSource = new ArrayList<>();

	}

	private List<FeatureStorageRecord> filterItem(List<FeatureStorageRecord> records, String filterText) {
		List<FeatureStorageRecord> filteredStorage;

		if (null != records) {
			// A null or empty filter shows every record; a null records list gives an empty
			// result.
			if (!TextUtils.isEmpty(filterText)) {

				List<FeatureStorageRecord> filter = new ArrayList<>();
				for (FeatureStorageRecord record : records) {
					// Case-sensitive substring match: filter "an" matches "Dana" but not "ANNA".
					if (record.name.contains(filterText)) {
						filter.add(record);
					}
				}

				filteredStorage = filter;
			} else {
				filteredStorage = records;
			}
		} else {
			filteredStorage = new ArrayList<>();
		}

		// Storing the text here lets later add, update and delete calls apply the same filter
		// again.
		this.mFilterText = filterText;

		return filteredStorage;
	}


    void addRecord(FeatureStorageRecord record){
        if(record == null){
            return;
        }


        mRawDataSource.add(record);
        mFilteredDataSource = filterItem(mRawDataSource, mFilterText);
    }

    void updateRecord(FeatureStorageRecord record, String featureid){
        if(featureid == null){
            return;
        }
        if(record == null){
            return;
        }

        // Replaces the first raw record with a matching featureID at its own index; if none
        // matches, the list is unchanged but is still filtered again.
        int targetIndex = 0;
        for(FeatureStorageRecord record2:mRawDataSource){
            if(record2.featureID.equals(featureid)){
                mRawDataSource.set(targetIndex, record);
                break;
            }
            targetIndex++;
        }
        mFilteredDataSource = filterItem(mRawDataSource, mFilterText);
    }

    void deleteRecord(String featureid){
        if(featureid == null){
            return;
        }

        for(FeatureStorageRecord record2:mRawDataSource){
            if(record2.featureID.equals(featureid)){
                // Breaking right after the remove stops the for-each before it goes on over the
                // changed list.
                mRawDataSource.remove(record2);

                break;
            }
        }
        mFilteredDataSource = filterItem(mRawDataSource, mFilterText);
    }

	@Override
	public int getCount() {
		return mFilteredDataSource.size();
	}

	/**
	 * Counts all stored records, whatever the filter; the registration limit check uses this.
	 */
	long getFeatureCount() {
		if (mRawDataSource == null) {
			return 0;
		}
		return (long) mRawDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		if (mFilteredDataSource.size() <= position) {
			return null;
		}

		return mFilteredDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	FeatureStorageRecord getRecord(int position) {
		FeatureStorageRecord record = null;

		// Unlike getItem, this also returns null for a negative position.
		if(mFilteredDataSource.size()<=position || position < 0){
			return null;
		}

		record = mFilteredDataSource.get(position);

		return record;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mLayoutInflater.inflate(R.layout.fs_fcmanager_feature_row, parent,
				false);

		TextView name = (TextView) row.findViewById(R.id.name);

		// getItem returns null past the end, so this relies on ListView asking only for positions
		// below getCount.
		name.setText(((FeatureStorageRecord) getItem(position)).name);

		return row;
	}

	public void load(List<FeatureStorageRecord> records, String filterText) {
		// A null list is replaced by an empty one, so the other methods never see a null raw list.
		mRawDataSource = records==null?new ArrayList<>():records;

		mFilteredDataSource = filterItem(mRawDataSource, filterText);
	}



	public void setFilter(String filterText) {
		// This does not notify the list; the caller must call notifyDataSetChanged.
		mFilteredDataSource = filterItem(mRawDataSource, filterText);
	}

}
