// Stand-in for the IntelliJ IDEA host (not the real platform): the registry of actions and groups by id; builds toolbars and menus.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.idea.Host;
import com.intellij.idea.SettingsDialog;
import com.intellij.util.OpenSourceUtil;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ActionManager {
    private static ActionManager instance;

    private final Map<String, AnAction> actions = new LinkedHashMap<String, AnAction>();

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    protected ActionManager() {
        // Only File, Analyze, the main menu, the project view popup, an empty Version Control
        // group and a few actions are registered; the IDE registers many more groups and actions.
        registerPlatformActions();
    }

    /**
     * Registers the action under the id. An id registered before is replaced, also inside the groups
     * that held the old action (a restarted host registers the plug-in's actions again).
     */
    public synchronized void registerAction(String id, AnAction action) {
        // A repeated id replaces the old action here, also inside the groups that held it; the
        // IDE's ActionManager instead reports an already registered id and keeps the old action
        // (replaceAction is its way to replace one).
        AnAction old = actions.put(id, action);
        if (old != null && old != action) {
            for (AnAction candidate : actions.values()) {
                if (candidate instanceof DefaultActionGroup) {
                    DefaultActionGroup group = (DefaultActionGroup) candidate;
                    AnAction[] children = group.getChildActionsOrStubs();
                    boolean found = false;
                    for (AnAction child : children) {
                        found |= child == old;
                    }
                    if (found) {
                        group.removeAll();
                        for (AnAction child : children) {
                            group.add(child == old ? action : child);
                        }
                    }
                }
            }
        }
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbarImpl(place, group, horizontal);
    }

    public ActionPopupMenu createActionPopupMenu(final String place, final ActionGroup group) {
        final JPopupMenu menu = new JPopupMenu();
        final Supplier<Component> context = new Supplier<Component>() {
            public Component get() {
                return menu.getInvoker() != null ? menu.getInvoker() : menu;
            }
        };
        fillMenu(menu, group, place, context);
        menu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
                menu.removeAll();
                fillMenu(menu, group, place, context);
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
            }
        });
        return new ActionPopupMenu() {
            public JPopupMenu getComponent() {
                return menu;
            }
        };
    }

    /**
     * Updates the action in the data context of the component and performs it when it is enabled.
     * Returns whether it was performed.
     */
    public boolean tryToExecute(AnAction action, InputEvent inputEvent, Component contextComponent, String place) {
        // Runs the action at once and returns a boolean, unlike the IDE's tryToExecute, which
        // takes a flag for running now and returns an ActionCallback.
        Presentation presentation = action.getTemplatePresentation().clone();
        AnActionEvent event = createEvent(inputEvent, contextComponent, place, presentation);
        action.update(event);
        if (!presentation.isEnabled() || !presentation.isVisible()) {
            return false;
        }
        action.actionPerformed(event);
        return true;
    }

    /** An event in the data context of the component. */
    public AnActionEvent createEvent(InputEvent inputEvent, Component contextComponent, String place, Presentation presentation) {
        DataContext dataContext = DataManager.getInstance().getDataContext(contextComponent);
        return new AnActionEvent(inputEvent, dataContext, place, presentation, this,
                inputEvent == null ? 0 : inputEvent.getModifiersEx());
    }

    /**
     * Fills a JMenu or JPopupMenu with the group's actions as they are updated now in the context of
     * the supplied component: popup groups become submenus, other groups are inlined, toggle actions
     * become check items. Invisible actions are left out.
     */
    public void fillMenu(JComponent menu, ActionGroup group, final String place, final Supplier<Component> context) {
        Presentation groupPresentation = group.getTemplatePresentation().clone();
        AnAction[] children = group.getChildren(createEvent(null, context.get(), place, groupPresentation));
        for (final AnAction child : children) {
            if (child == null) {
                continue;
            }
            if (child instanceof Separator) {
                addMenuSeparator(menu);
                continue;
            }
            final Presentation presentation = child.getTemplatePresentation().clone();
            final AnActionEvent event = createEvent(null, context.get(), place, presentation);
            child.update(event);
            if (!presentation.isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup) {
                ActionGroup childGroup = (ActionGroup) child;
                if (childGroup.isPopup()) {
                    JMenu subMenu = new JMenu();
                    applyPresentation(subMenu, presentation);
                    fillMenu(subMenu, childGroup, place, context);
                    subMenu.setEnabled(presentation.isEnabled() && subMenu.getMenuComponentCount() > 0);
                    menu.add(subMenu);
                } else {
                    fillMenu(menu, childGroup, place, context);
                }
                continue;
            }
            final JMenuItem item = child instanceof ToggleAction ? new JCheckBoxMenuItem() : new JMenuItem();
            applyPresentation(item, presentation);
            item.setEnabled(presentation.isEnabled());
            if (child instanceof ToggleAction) {
                item.setSelected(((ToggleAction) child).isSelected(event));
            }
            List<KeyStroke> keyStrokes = AnAction.keyStrokes(child.getShortcutSet());
            if (!keyStrokes.isEmpty()) {
                item.setAccelerator(keyStrokes.get(0));
            }
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tryToExecute(child, null, context.get(), place);
                }
            });
            menu.add(item);
        }
        // no separator at the end
        Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
        if (items.length > 0 && items[items.length - 1] instanceof JPopupMenu.Separator) {
            menu.remove(items[items.length - 1]);
        }
    }

    private static void addMenuSeparator(JComponent menu) {
        Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
        if (items.length == 0 || items[items.length - 1] instanceof JPopupMenu.Separator) {
            return;
        }
        if (menu instanceof JMenu) {
            ((JMenu) menu).addSeparator();
        } else {
            ((JPopupMenu) menu).addSeparator();
        }
    }

    static void applyPresentation(AbstractButton button, Presentation presentation) {
        button.setText(presentation.getTextWithoutMnemonic());
        char mnemonic = presentation.getMnemonic();
        if (mnemonic != 0) {
            button.setMnemonic(Character.toUpperCase(mnemonic));
        }
        Icon icon = presentation.getIcon();
        button.setIcon(isBlank(icon) ? null : icon);
        button.setToolTipText(presentation.getDescription());
    }

    /** A missing icon: null or the blank one IconLoader gives for a missing resource. */
    static boolean isBlank(Icon icon) {
        return icon == null || icon instanceof EmptyIcon;
    }

    private void registerPlatformActions() {
        DefaultActionGroup fileMenu = new DefaultActionGroup("&File", true);
        DefaultActionGroup analyzeMenu = new DefaultActionGroup("&Analyze", true);
        DefaultActionGroup mainMenu = new DefaultActionGroup("Main Menu", false);
        mainMenu.add(fileMenu);
        mainMenu.add(analyzeMenu);
        registerAction(IdeActions.GROUP_MAIN_MENU, mainMenu);
        registerAction(IdeActions.GROUP_FILE, fileMenu);
        registerAction(IdeActions.GROUP_ANALYZE, analyzeMenu);

        AnAction settings = new AnAction("&Settings...", "Edit the project settings", null) {
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(e.getProject() != null);
            }

            public void actionPerformed(AnActionEvent e) {
                SettingsDialog.show(e.getProject());
            }
        };
        AnAction exit = new AnAction("E&xit", "Save and quit", null) {
            public void actionPerformed(AnActionEvent e) {
                Host.exit();
            }
        };
        registerAction("ShowSettings", settings);
        registerAction("Exit", exit);
        fileMenu.add(settings);
        fileMenu.addSeparator();
        fileMenu.add(exit);

        AnAction editSource = new AnAction("&Jump to Source", "Open the selected element in the editor", null) {
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(e.getData(PlatformDataKeys.NAVIGATABLE) != null
                        || e.getData(PlatformDataKeys.NAVIGATABLE_ARRAY) != null);
            }

            public void actionPerformed(AnActionEvent e) {
                OpenSourceUtil.openSourcesFrom(e.getDataContext(), true);
            }
        };
        editSource.setShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke("F4")));
        registerAction(IdeActions.ACTION_EDIT_SOURCE, editSource);

        // The stand-in has no usage search: the item is shown disabled.
        AnAction findUsages = new AnAction("Find &Usages", "Not available in this host", null) {
            public void update(AnActionEvent e) {
                // The action is disabled on each update, so tryToExecute never performs it and its
                // menu item is always greyed out.
                e.getPresentation().setEnabled(false);
            }

            public void actionPerformed(AnActionEvent e) {
            }
        };
        registerAction(IdeActions.ACTION_FIND_USAGES, findUsages);

        // The stand-in has no version control integration: an empty group.
        registerAction(IdeActions.GROUP_VERSION_CONTROLS, new DefaultActionGroup("&Version Control", true));

        // The project tree's popup: jump to source, then the Analyze menu's actions inline.
        DefaultActionGroup projectViewPopup = new DefaultActionGroup("Project View Popup", false);
        projectViewPopup.add(editSource);
        projectViewPopup.addSeparator();
        projectViewPopup.add(new InlineGroup(IdeActions.GROUP_ANALYZE));
        registerAction(IdeActions.GROUP_PROJECT_VIEW_POPUP, projectViewPopup);
    }

    /** Shows the children of the group registered under an id (looked up each time). */
    private class InlineGroup extends ActionGroup {
        private final String groupId;

        InlineGroup(String groupId) {
            this.groupId = groupId;
        }

        public AnAction[] getChildren(AnActionEvent e) {
            AnAction group = getAction(groupId);
            return group instanceof ActionGroup ? ((ActionGroup) group).getChildren(e) : new AnAction[0];
        }
    }
}
