/*
 * Builds the Cartesian product of a list of lists, one element picked from each inner list in
 * order. The recursion collects results in a shared static list, so makeCombination holds
 * combination_lock for the whole run and returns a copy. For [[a,b],[1,2]] the result is [a,1],
 * [a,2], [b,1], [b,2].
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils
{

    public CollectionUtils()
    {
    }

    public static <E extends List<?>> List<E> makeCombination(List<E> list)
    {
    	List tmp;
        synchronized(combination_lock)
        {
            List work = new ArrayList();
            // The static result list is reset under the lock, so concurrent callers cannot mix
            // their results.
            combination = new ArrayList();
            makeCombination_(0, list, work);
            // The copy is taken before the lock is released, because a later call replaces
            // combination.
            tmp = new ArrayList(combination);
        }
        return tmp;
    }

    // Recursively builds every combination taking one element from each inner list
    private static void makeCombination_(int index, List list, List work)
    {
        if(index == list.size())
        {
            // An empty outer list reaches here with an empty work list, which is not added, so the
            // result is empty. An empty inner list ends every branch early, which also gives no
            // combinations.
            if(work.size() > 0)
                combination.add(work);
            return;
        }
        for(int i = 0; i < ((List)list.get(index)).size(); i++)
        {
        	List nwork;
            Object adding = ((List)list.get(index)).get(i);
            // Each branch extends its own copy of the partial combination, so sibling branches
            // never share one list.
            nwork = new ArrayList(work);
            nwork.add(adding);
            makeCombination_(index + 1, list, nwork);
        }
    }

    private static List combination;
    /**
     * The lock is a string literal, so any other code synchronizing on the same literal shares
     * this lock.
     */
    private static final String combination_lock = "combination_lock";

}
