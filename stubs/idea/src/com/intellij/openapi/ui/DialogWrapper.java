// Stand-in for the IntelliJ IDEA host (not the real platform): a modal dialog with north/center/south panels and OK/Cancel buttons.
package com.intellij.openapi.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.WindowManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Subclasses build their panels in createCenterPanel (and createNorthPanel/createSouthPanel/createActions)
 * and call init(). show() blocks until the dialog is closed; isOK() then tells how.
 * <p>
 * In unit-test mode (or without a display) show() does not open a window: the handler set with
 * setTestDialogHandler gets the dialog (it may fill fields and call doOKAction/doCancelAction);
 * a dialog still open after that is answered with the exit code set by setTestAnswer
 * (OK_EXIT_CODE runs doOKAction, CANCEL_EXIT_CODE doCancelAction; the default is CANCEL_EXIT_CODE).
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private static final Map<String, Rectangle> STORED_BOUNDS = new HashMap<String, Rectangle>();
    private static Consumer<DialogWrapper> testDialogHandler;
    private static int testAnswer = CANCEL_EXIT_CODE;

    private final Project project;
    private final Component parent;
    private final Action okAction;
    private final Action cancelAction;
    private JPanel rootPanel;
    private JDialog dialog;
    private String title = "";
    private boolean modal = true;
    private boolean resizable = true;
    private Dimension size;
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean closed;
    private boolean disposed;

    protected DialogWrapper(Project project, boolean canBeParent) {
        this.project = project;
        this.parent = null;
        okAction = new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                doOKAction();
            }
        };
        cancelAction = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        };
    }

    protected DialogWrapper(boolean canBeParent) {
        this((Project) null, canBeParent);
    }

    /** Sets the handler that answers the dialogs shown in unit-test mode (null: none). */
    public static void setTestDialogHandler(Consumer<DialogWrapper> handler) {
        testDialogHandler = handler;
    }

    /** Sets how dialogs still open after the test handler are closed in unit-test mode. */
    public static void setTestAnswer(int exitCode) {
        testAnswer = exitCode;
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createNorthPanel() {
        return null;
    }

    /** The buttons made from createActions(), right aligned; OK is the default button. */
    protected JComponent createSouthPanel() {
        Action[] actions = createActions();
        if (actions.length == 0) {
            return null;
        }
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        for (Action action : actions) {
            JButton button = new JButton(action);
            if (action == okAction) {
                button.putClientProperty("defaultButton", Boolean.TRUE);
            }
            panel.add(button);
        }
        return panel;
    }

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    /** Builds the dialog's content from the create...Panel methods. */
    protected void init() {
        rootPanel = new JPanel(new BorderLayout(0, 8));
        rootPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent north = createNorthPanel();
        if (north != null) {
            rootPanel.add(north, BorderLayout.NORTH);
        }
        JComponent center = createCenterPanel();
        if (center != null) {
            rootPanel.add(center, BorderLayout.CENTER);
        }
        JComponent south = createSouthPanel();
        if (south != null) {
            rootPanel.add(south, BorderLayout.SOUTH);
        }
        DataManager.registerDataProvider(rootPanel, new DataProvider() {
            public Object getData(String dataId) {
                return PlatformDataKeys.PROJECT.is(dataId) ? project : null;
            }
        });
        rootPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        rootPanel.getActionMap().put("cancel", cancelAction);
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setOKActionEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    public boolean isOKActionEnabled() {
        return okAction.isEnabled();
    }

    /** The component that gets the focus when the dialog opens. */
    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    /** A key under which the dialog's size and place are kept between showings (null: not kept). */
    protected String getDimensionServiceKey() {
        return null;
    }

    /** Shows the dialog; a modal one blocks until it is closed. */
    public void show() {
        if (rootPanel == null) {
            init();
        }
        closed = false;
        exitCode = CANCEL_EXIT_CODE;
        if (isNoUiMode()) {
            if (testDialogHandler != null) {
                testDialogHandler.accept(this);
            }
            if (!closed) {
                if (testAnswer == OK_EXIT_CODE) {
                    doOKAction();
                } else if (testAnswer == CANCEL_EXIT_CODE) {
                    doCancelAction();
                } else {
                    close(testAnswer);
                }
            }
            if (!closed) {
                close(CANCEL_EXIT_CODE);
            }
            return;
        }
        JDialog window = createDialog();
        window.setVisible(true);
    }

    private JDialog createDialog() {
        Window owner = parent != null ? (parent instanceof Window ? (Window) parent : javax.swing.SwingUtilities.getWindowAncestor(parent)) : null;
        if (owner == null && project != null) {
            owner = WindowManager.getInstance().getFrame(project);
        }
        if (owner == null) {
            owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        dialog = new JDialog(owner, title, modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }

            public void windowOpened(WindowEvent e) {
                JComponent focused = getPreferredFocusedComponent();
                if (focused != null) {
                    focused.requestFocusInWindow();
                }
            }
        });
        dialog.setContentPane(rootPanel);
        dialog.setResizable(resizable);
        for (JButton button : buttons(rootPanel)) {
            if (Boolean.TRUE.equals(button.getClientProperty("defaultButton"))) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        dialog.pack();
        if (size != null) {
            dialog.setSize(size);
        }
        dialog.setLocationRelativeTo(owner);
        String key = getDimensionServiceKey();
        if (key != null && STORED_BOUNDS.containsKey(key)) {
            dialog.setBounds(STORED_BOUNDS.get(key));
        }
        return dialog;
    }

    private static java.util.List<JButton> buttons(java.awt.Container container) {
        java.util.List<JButton> result = new java.util.ArrayList<JButton>();
        for (Component child : container.getComponents()) {
            if (child instanceof JButton) {
                result.add((JButton) child);
            } else if (child instanceof java.awt.Container) {
                result.addAll(buttons((java.awt.Container) child));
            }
        }
        return result;
    }

    /** Closes with OK when the OK action is enabled. */
    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    /** Closes (and disposes) the dialog with the exit code. */
    public void close(int exitCode) {
        this.exitCode = exitCode;
        closed = true;
        if (dialog != null) {
            String key = getDimensionServiceKey();
            if (key != null) {
                STORED_BOUNDS.put(key, dialog.getBounds());
            }
            dialog.setVisible(false);
        }
        dispose();
    }

    protected void dispose() {
        disposed = true;
        if (dialog != null) {
            dialog.dispose();
        }
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    /** The dialog window, or null before it is shown (and always in unit-test mode). */
    public Window getWindow() {
        return dialog;
    }

    /** The dialog's content panel (made by init()). */
    public JComponent getContentPane() {
        return rootPanel;
    }

    static boolean isNoUiMode() {
        Application application = ApplicationManager.getApplication();
        boolean unitTest = application != null ? application.isUnitTestMode() : "true".equals(System.getProperty("idea.is.unit.test"));
        return unitTest || GraphicsEnvironment.isHeadless();
    }
}
