package com.pellarex.qaplug;

import com.intellij.profile.ApplicationProfileManager;
import com.pellarex.qaplug.scanner.AnalysisProfileManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is designed in order to give compatibility of qaplug plugin with different versions of {@code IntelliJ IDEA}.
 * It has method that is not compatible between different {@code IntelliJ IDEA} versions, so they are called where it is possible,
 * that is done by reflections and so on. If there will be methods that are not compatible between IDEA versions,
 * they can be added here as static methods.
 */
public abstract class CompatibilityFacade {

    /**
     * Makes compatible calling {@code getProfileManager(String)} method of {@link com.intellij.profile.ApplicationProfileManager}.
     *
     * @return instance of {@link ApplicationProfileManager}
     */
    public static ApplicationProfileManager getApplicationProfileManager() {
        // Looks up the static getProfileManager(String) by reflection so this class still loads on
        // IDEA builds that lack it; the null target works because the method is static.
        try {
            Method getProfileManagerMethod = ApplicationProfileManager.class.getMethod("getProfileManager", String.class);
            return (ApplicationProfileManager) getProfileManagerMethod.invoke(null, "CODING_RULES");
        } catch (NoSuchMethodException ignored) {
            // Without that method, the plugin's own profile manager is used; failed or
            // inaccessible calls fall back the same way.
            return AnalysisProfileManager.getInstance();
        } catch (InvocationTargetException ignored) {
            return AnalysisProfileManager.getInstance();
        } catch (IllegalAccessException ignored) {
            return AnalysisProfileManager.getInstance();
        }
    }
}
