// Stand-in for the IntelliJ IDEA host (not the real platform): makes contents for tool windows.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentFactory {

    /** isLockable is not used by this host. */
    Content createContent(JComponent component, String displayName, boolean isLockable);

    ContentManager createContentManager(boolean canCloseContents);

    class SERVICE {
        private static final ContentFactory INSTANCE = new ContentFactory() {
            public Content createContent(JComponent component, String displayName, boolean isLockable) {
                return new ContentImpl(component, displayName);
            }

            public ContentManager createContentManager(boolean canCloseContents) {
                return new ContentManager(canCloseContents);
            }
        };

        public static ContentFactory getInstance() {
            return INSTANCE;
        }
    }
}
