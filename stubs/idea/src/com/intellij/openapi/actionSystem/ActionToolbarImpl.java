// Stand-in for the IntelliJ IDEA host (not the real platform): a JToolBar of buttons for an action group, updated twice a second.
package com.intellij.openapi.actionSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Builds a JToolBar of plain Swing buttons, refreshed by a 500 ms Swing Timer while it is on
 * screen. IntelliJ's own ActionToolbarImpl is itself a JPanel and draws each action as an
 * ActionButton component, not as a JButton or JToggleButton.
 */
class ActionToolbarImpl implements ActionToolbar {
    private final String place;
    private final ActionGroup group;
    private final JToolBar toolBar;
    private final Timer timer;
    private final List<AnAction> buttonActions = new ArrayList<AnAction>();
    private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
    private final List<Presentation> presentations = new ArrayList<Presentation>();
    private List<AnAction> shownChildren = new ArrayList<AnAction>();
    private JComponent target;

    ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateActionsImmediately();
            }
        });
        toolBar = new JToolBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL) {
            public void addNotify() {
                super.addNotify();
                timer.start();
                updateActionsImmediately();
            }

            public void removeNotify() {
                timer.stop();
                super.removeNotify();
            }
        };
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        updateActionsImmediately();
    }

    public JComponent getComponent() {
        return toolBar;
    }

    public void setTargetComponent(JComponent component) {
        target = component;
    }

    public void updateActionsImmediately() {
        List<AnAction> children = flatten(group);
        if (!children.equals(shownChildren)) {
            rebuild(children);
        }
        for (int i = 0; i < buttons.size(); i++) {
            AnAction action = buttonActions.get(i);
            AbstractButton button = buttons.get(i);
            Presentation presentation = presentations.get(i);
            AnActionEvent event = event(presentation);
            action.update(event);
            button.setVisible(presentation.isVisible());
            button.setEnabled(presentation.isEnabled());
            if (ActionManager.isBlank(presentation.getIcon())) {
                button.setIcon(null);
                button.setText(presentation.getTextWithoutMnemonic());
            } else {
                button.setIcon(presentation.getIcon());
                button.setText(null);
            }
            String tip = presentation.getTextWithoutMnemonic();
            if (presentation.getDescription() != null && !presentation.getDescription().equals(tip)) {
                tip = tip == null ? presentation.getDescription() : tip + " - " + presentation.getDescription();
            }
            button.setToolTipText(tip);
            if (action instanceof ToggleAction) {
                button.setSelected(((ToggleAction) action).isSelected(event));
            }
        }
    }

    private AnActionEvent event(Presentation presentation) {
        return ActionManager.getInstance().createEvent(null, target != null ? target : toolBar, place, presentation);
    }

    /** The group's actions with non-popup groups inlined. */
    private List<AnAction> flatten(ActionGroup actionGroup) {
        List<AnAction> result = new ArrayList<AnAction>();
        AnAction[] children = actionGroup.getChildren(event(actionGroup.getTemplatePresentation().clone()));
        for (AnAction child : children) {
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup()) {
                result.addAll(flatten((ActionGroup) child));
            } else if (child != null) {
                result.add(child);
            }
        }
        return result;
    }

    private void rebuild(List<AnAction> children) {
        toolBar.removeAll();
        buttonActions.clear();
        buttons.clear();
        presentations.clear();
        for (final AnAction action : children) {
            if (action instanceof Separator) {
                toolBar.addSeparator();
                continue;
            }
            final AbstractButton button = action instanceof ToggleAction ? new JToggleButton() : new JButton();
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (action instanceof ActionGroup) {
                        showGroupPopup((ActionGroup) action, button);
                    } else {
                        ActionManager.getInstance().tryToExecute(action, null, target != null ? target : toolBar, place);
                    }
                    updateActionsImmediately();
                }
            });
            toolBar.add(button);
            buttonActions.add(action);
            buttons.add(button);
            presentations.add(action.getTemplatePresentation().clone());
        }
        shownChildren = new ArrayList<AnAction>(Arrays.asList(children.toArray(new AnAction[children.size()])));
        toolBar.revalidate();
        toolBar.repaint();
    }

    private void showGroupPopup(ActionGroup actionGroup, AbstractButton button) {
        JPopupMenu menu = new JPopupMenu();
        final JComponent context = target != null ? target : toolBar;
        ActionManager.getInstance().fillMenu(menu, actionGroup, place, new Supplier<java.awt.Component>() {
            public java.awt.Component get() {
                return context;
            }
        });
        menu.show(button, 0, button.getHeight());
    }
}
