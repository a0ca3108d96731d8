package com.tornetor.android.util;

import java.util.Collection;

public class CollectionUtils {

   /**
    * Checks if Collection c1 contains any element of Collection c2. Will return true if
    * the two collections have any element in common. 
    * @param c1
    * @param c2
    * @return
    */
    public static boolean containsAny(Collection<? extends Object> c1, Collection<? extends Object> c2) {
    	// Iterates the smaller collection and probes the larger one with contains. Either
    	// collection being empty gives false.
    	if(c1.size() < c2.size()) {
    		for(Object o : c1) {
    			if(c2.contains(o)){
    				return true;
    			}
    		}
    	} else {
    		for(Object o : c2) {
    			if(c1.contains(o)){
    				return true;
    			}
    		}
    	}
    	return false;
    }

}
