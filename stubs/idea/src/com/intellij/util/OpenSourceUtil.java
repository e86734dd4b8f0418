// Stand-in for the IntelliJ IDEA host (not the real platform): opens the navigatable items of a data context in the editor.
package com.intellij.util;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.pom.Navigatable;

public class OpenSourceUtil {

    /** Navigates to the context's NAVIGATABLE_ARRAY, or else its NAVIGATABLE. */
    public static void openSourcesFrom(DataContext context, boolean requestFocus) {
        Navigatable[] navigatables = PlatformDataKeys.NAVIGATABLE_ARRAY.getData(context);
        if (navigatables == null) {
            Navigatable navigatable = PlatformDataKeys.NAVIGATABLE.getData(context);
            navigatables = navigatable == null ? null : new Navigatable[]{navigatable};
        }
        navigate(requestFocus, navigatables);
    }

    /** Navigates to each item that can be opened as source. */
    public static void navigate(boolean requestFocus, Navigatable... navigatables) {
        if (navigatables == null) {
            return;
        }
        for (Navigatable navigatable : navigatables) {
            if (navigatable != null && navigatable.canNavigateToSource()) {
                navigatable.navigate(requestFocus);
            }
        }
    }
}
