/*
 * Orders query results alphabetically by the current descriptor's name, ignoring letter case. A
 * null name compares as the empty string, so unnamed plugins sort first.
 */
package com.pellarex.qaplug.notifier;

import java.util.Comparator;

public class PluginRepositoryQueryResultComparator implements Comparator<PluginRepositoryManager.PluginRepositoryQueryResult> {
    
	@Override
    public int compare(PluginRepositoryManager.PluginRepositoryQueryResult inA, PluginRepositoryManager.PluginRepositoryQueryResult inB) {
    	String nameA = inA.getCurrentDescriptor().getName();
    	if (nameA == null) {
    		nameA = "";
    	}
    	String nameB = inB.getCurrentDescriptor().getName();
    	if (nameB == null) {
    		nameB = "";
    	}    
        return nameA.compareToIgnoreCase(nameB);
    }
}
