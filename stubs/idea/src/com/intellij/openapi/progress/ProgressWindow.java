// Stand-in for the IntelliJ IDEA host (not the real platform): a Swing window showing a ProgressIndicator (text, text2, fraction, Cancel).
package com.intellij.openapi.progress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressWindow {

    private final ProgressIndicator indicator;
    private final JDialog dialog;
    private final JLabel textLabel = new JLabel(" ");
    private final JLabel text2Label = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar(0, 1000);
    private final Timer timer;
    private boolean closed;

    /** Must be created on the Swing event thread. */
    ProgressWindow(String title, boolean cancellable, final ProgressIndicator indicator, boolean modal) {
        this.indicator = indicator;
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        if (!modal) {
            // a background task's window takes no focus: a message shown as the task ends must not
            // be owned by this window (closing it would close the message too)
            dialog.setFocusableWindowState(false);
        }

        JPanel labels = new JPanel(new GridLayout(3, 1, 0, 4));
        labels.add(textLabel);
        labels.add(bar);
        labels.add(text2Label);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(labels, BorderLayout.CENTER);
        if (cancellable) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    indicator.cancel();
                    textLabel.setText("Cancelling...");
                }
            });
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    indicator.cancel();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            buttons.add(cancel);
            content.add(buttons, BorderLayout.SOUTH);
        }
        dialog.setContentPane(content);
        dialog.setMinimumSize(new Dimension(420, 10));
        dialog.pack();
        dialog.setLocationRelativeTo(owner);

        timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
    }

    private void update() {
        if (!indicator.isCanceled()) {
            String text = indicator.getText();
            textLabel.setText(text == null || text.length() == 0 ? " " : text);
        }
        String text2 = indicator.getText2();
        text2Label.setText(text2 == null || text2.length() == 0 ? " " : text2);
        bar.setIndeterminate(indicator.isIndeterminate());
        bar.setValue((int) Math.round(Math.max(0, Math.min(1, indicator.getFraction())) * 1000));
    }

    /** Shows the window (a modal one blocks here until close()). */
    void show() {
        if (closed) {
            return;
        }
        update();
        timer.start();
        dialog.setVisible(true);
    }

    /** Closes the window; call on the Swing event thread. */
    void close() {
        closed = true;
        timer.stop();
        dialog.setVisible(false);
        dialog.dispose();
    }
}
