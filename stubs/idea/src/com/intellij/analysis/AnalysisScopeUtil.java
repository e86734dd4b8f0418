// Stand-in for the IntelliJ IDEA host (not the real platform): the data-context key of an explicit analysis scope.
package com.intellij.analysis;

import com.intellij.openapi.actionSystem.DataKey;

public class AnalysisScopeUtil {

    public static final DataKey<AnalysisScope> KEY = DataKey.create("analysisScope");
}
