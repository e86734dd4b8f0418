// Stand-in for the IntelliJ IDEA host (not the real platform): message and question boxes (JOptionPane).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * In unit-test mode (or without a display) nothing is shown: each message is recorded (see
 * getShownMessages) and answered by the TestDialog set with setTestDialog (input dialogs by the
 * TestInputDialog set with setTestInputDialog).
 */
public class Messages {
    public static final int OK = 0;
    public static final int NO = 1;

    private static TestDialog testDialog = TestDialog.DEFAULT;
    private static TestInputDialog testInputDialog = TestInputDialog.DEFAULT;
    private static final List<String> shownMessages = new ArrayList<String>();

    /** Sets the answerer for unit-test mode and returns the previous one. */
    public static TestDialog setTestDialog(TestDialog newValue) {
        TestDialog old = testDialog;
        testDialog = newValue == null ? TestDialog.DEFAULT : newValue;
        return old;
    }

    public static TestInputDialog setTestInputDialog(TestInputDialog newValue) {
        TestInputDialog old = testInputDialog;
        testInputDialog = newValue == null ? TestInputDialog.DEFAULT : newValue;
        return old;
    }

    /** The messages recorded in unit-test mode, as "title: message". */
    public static synchronized List<String> getShownMessages() {
        return new ArrayList<String>(shownMessages);
    }

    public static synchronized void clearShownMessages() {
        shownMessages.clear();
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    /** Shows the options as buttons; returns the chosen index, or -1 when the box is closed. */
    public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return show(parentOf(project), message, title, options, defaultOptionIndex, icon, JOptionPane.PLAIN_MESSAGE);
    }

    public static int showDialog(String message, String title, String[] options, int defaultOptionIndex, Icon icon) {
        return showDialog((Project) null, message, title, options, defaultOptionIndex, icon);
    }

    public static void showMessageDialog(Project project, String message, String title, Icon icon) {
        show(parentOf(project), message, title, new String[]{"OK"}, 0, icon, JOptionPane.PLAIN_MESSAGE);
    }

    public static void showErrorDialog(Project project, String message, String title) {
        showMessageDialog(project, message, title, getErrorIcon());
    }

    public static void showErrorDialog(String message, String title) {
        showErrorDialog((Project) null, message, title);
    }

    public static void showWarningDialog(Project project, String message, String title) {
        showMessageDialog(project, message, title, getWarningIcon());
    }

    public static void showWarningDialog(String message, String title) {
        showWarningDialog((Project) null, message, title);
    }

    public static void showInfoMessage(Project project, String message, String title) {
        showMessageDialog(project, message, title, getInformationIcon());
    }

    public static void showInfoMessage(String message, String title) {
        showInfoMessage((Project) null, message, title);
    }

    public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
        return showInputDialog((Project) null, message, title, icon, initialValue, validator);
    }

    /**
     * Asks for a text; with a validator the box is asked again until the text passes checkInput
     * and canClose. Returns null when cancelled.
     */
    public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                         InputValidator validator) {
        if (DialogWrapper.isNoUiMode()) {
            record(title, message);
            String answer = testInputDialog.show(message);
            if (answer != null && validator != null && !(validator.checkInput(answer) && validator.canClose(answer))) {
                return null;
            }
            return answer;
        }
        String value = initialValue;
        while (true) {
            Object answer = JOptionPane.showInputDialog(parentOf(project), message, title, JOptionPane.QUESTION_MESSAGE,
                    icon, null, value);
            if (answer == null) {
                return null;
            }
            value = answer.toString();
            if (validator == null || (validator.checkInput(value) && validator.canClose(value))) {
                return value;
            }
        }
    }

    private static int show(Component parent, String message, String title, String[] options, int defaultOptionIndex,
                            Icon icon, int messageType) {
        if (DialogWrapper.isNoUiMode()) {
            record(title, message);
            return testDialog.show(message);
        }
        // This shows a plain Swing JOptionPane option dialog, unlike IntelliJ IDEA, whose Messages
        // shows its own dialog windows.
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon,
                options, options.length > defaultOptionIndex && defaultOptionIndex >= 0 ? options[defaultOptionIndex] : null);
    }

    private static synchronized void record(String title, String message) {
        shownMessages.add(title + ": " + message);
    }

    private static Component parentOf(Project project) {
        Component frame = project == null ? null : WindowManager.getInstance().getFrame(project);
        return frame != null ? frame : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}
