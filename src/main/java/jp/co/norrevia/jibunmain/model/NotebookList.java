/*
 * Holds a list of ItemDetail plus an enabled flag that starts as true. It sets the flag on every
 * item matching either a product name or a date2 key, and reports whether anything matched.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.ArrayList;

/** 項目情報の一覧 */
public class NotebookList {	
	
	ArrayList<ItemDetail> items = null;		// 項目情報アイテム配列
	boolean enabled;						// 選択可能か否か

	public NotebookList() {
		DebugLog.logEnter();
		
		enabled=true;
	}
	
	public void setItems(ArrayList<ItemDetail> value)
	{
		items=value;
	}	
	public void setEnabled(boolean value)
	{
		enabled=value;
	}	
	public boolean isEnabled() 
	{
		return enabled;
	}

	/** 商品名称が指定の値と一致するアイテムのノートブックフラグを更新する */
	public boolean updateByCode(String limit,String value){
		boolean isUpdated=false;
		
		// setItems must have been called with a non-null list first. Every matching item is
		// updated, not just the first one.
		for (int i=0;i<items.size();i++)
		{
			ItemDetail item=items.get(i);
			if (item.getProductName().equals(limit))
			{
				item.setFlag( value);
				isUpdated=true;
			}
		}
		return isUpdated;
	}	
	public ArrayList<ItemDetail> getItems() 
	{
		return items;
	}

	/** 指定のキーと一致するアイテムのノートブックフラグを更新する */
	public boolean updateByKey(String key,String value){
		boolean isUpdated=false;
		
		for (int i=0;i<items.size();i++)
		{
			ItemDetail item=items.get(i);
			// Items whose date2 is null or empty are skipped, so an empty key never matches.
			if (item.getDate2()!=null && !item.getDate2().isEmpty() && item.getDate2().equals(key)){
				item.setFlag(value);
				isUpdated=true;
			}
		}
		return isUpdated;
	}	
}
