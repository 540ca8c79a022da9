package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * ResolveInfo用のコンパレータ。
 *
 * アクティビティ名が "com.zenlabex" で始まるものを先頭に並べ、
 * 同じ区分同士はパッケージ名順で並べる。
 */
final class ResolveInfoComparator implements Comparator {

    /**
     * Rows whose activity name starts with "com.zenlabex" sort first; within each class rows sort by
     * package name, and ties return 0.
     */
    @Override
    public final int compare(Object a, Object b) {
        // ResolveInfoにキャストする。
        ResolveInfo resolveA = (ResolveInfo)a;
        ResolveInfo resolveB = (ResolveInfo)b;

        // 各ResolveInfoに対して、アクティビティ名が "com.zenlabex" で始まる場合、trueとする。
        Boolean necA = resolveA.activityInfo.name.startsWith("com.zenlabex");
        Boolean necB = resolveB.activityInfo.name.startsWith("com.zenlabex");

        // AもBも両方true、または両方falseの場合、パッケージ名順で並び替える。
        if((necA && necB) || (! necA && ! necB)) {
            return resolveA.activityInfo.packageName.compareTo(resolveB.activityInfo.packageName);
        } else {
            // "com.zenlabex" で始まるほうが上になるようにする。
            if(necA){
                return -1;
            }else {
                return 1;
            }
        }
    }

}
