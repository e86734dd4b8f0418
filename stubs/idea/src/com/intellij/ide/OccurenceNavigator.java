// Stand-in for the IntelliJ IDEA host (not the real platform): steps through occurrences (e.g. problems) one by one.
package com.intellij.ide;

import com.intellij.pom.Navigatable;

public interface OccurenceNavigator {

    /** One occurrence: where it is, its 1-based number and the number of occurrences. */
    class OccurenceInfo {
        private final Navigatable navigateable;
        private final int occurenceNumber;
        private final int occurencesCount;

        public OccurenceInfo(Navigatable navigateable, int occurenceNumber, int occurencesCount) {
            this.navigateable = navigateable;
            this.occurenceNumber = occurenceNumber;
            this.occurencesCount = occurencesCount;
        }

        public Navigatable getNavigateable() {
            return navigateable;
        }
    }

    boolean hasNextOccurence();

    boolean hasPreviousOccurence();

    OccurenceInfo goNextOccurence();

    OccurenceInfo goPreviousOccurence();

    String getNextOccurenceActionName();

    String getPreviousOccurenceActionName();
}
