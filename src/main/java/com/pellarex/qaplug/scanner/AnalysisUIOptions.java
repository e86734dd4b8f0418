/*
 * Per-project component that holds the results view's display options, stores them in the project
 * file and builds the toolbar actions that switch them. The options are public fields because
 * DefaultJDOMExternalizer reads and writes an object's public fields, and getState and loadState
 * wrap that in an "options" element. Each grouping or filtering toggle writes its field and then
 * asks the view to update, so the tree is rebuilt with the new setting. The autoscroll toggle only
 * writes its field. The export action works on the view's current analysis summary.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.DefaultJDOMExternalizer;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.pellarex.qaplug.QAPlugConstants;
import com.pellarex.qaplug.ui.ResultsExportDialog;

import org.jdom.Element;

/**
 * The results view's options, kept per project in the project file. The public fields are the
 * stored options; the view reads them on each rebuild and its toolbar toggles them.
 */
@State(
        name = QAPlugConstants.STATE_UI_OPTIONS,
        storages = @Storage(id = "default", file = "$PROJECT_FILE$")
)
public class AnalysisUIOptions implements ProjectComponent, PersistentStateComponent<Element> {

    private static final Logger logger = Logger.getInstance(AnalysisUIOptions.class.getName());

    public float SPLITTER_PROPORTION = 0.5f;
    public boolean GROUP_BY_SEVERITY = false;
    public boolean SHOW_SONAR_WAY = false;
    public boolean SHOW_STRUCTURE = false;
    /**
     * True by default, so excluded problems stay hidden until this is switched off. The content
     * provider reads it both when counting a rule's problems and when building the rule's nodes.
     */
    public boolean FILTER_RESOLVED_ITEMS = true;
    public boolean AUTOSCROLL_TO_SOURCE = false;

    /**
     * Made once per options object and handed out by the getter, so its toggle action reads and
     * writes this object's AUTOSCROLL_TO_SOURCE.
     */
    private final AutoScrollToSourceHandler autoScrollToSourceHandler = new AutoScrollToSourceHandler();

    public static AnalysisUIOptions getInstance(Project project) {
        // Looks the options up as the project's component, so every caller for one project gets
        // the same option values.
        return project.getComponent(AnalysisUIOptions.class);
    }

    /**
     * Takes over the option values of the given options.
     */
    public void save(AnalysisUIOptions options) {
        // Copies all six option fields; the autoscroll handler is not copied and stays bound to
        // this object.
        SPLITTER_PROPORTION = options.SPLITTER_PROPORTION;
        GROUP_BY_SEVERITY = options.GROUP_BY_SEVERITY;
        SHOW_SONAR_WAY = options.SHOW_SONAR_WAY;
        SHOW_STRUCTURE = options.SHOW_STRUCTURE;
        FILTER_RESOLVED_ITEMS = options.FILTER_RESOLVED_ITEMS;
        AUTOSCROLL_TO_SOURCE = options.AUTOSCROLL_TO_SOURCE;
    }

    public Element getState() {
        Element element = new Element("options");
        try {
            // A write failure is logged instead of thrown, and the element is still returned.
            DefaultJDOMExternalizer.writeExternal(this, element);
        } catch (WriteExternalException e) {
            logger.error(e);
        }
        return element;
    }

    public void loadState(Element state) {
        try {
            // A read failure is logged instead of thrown, so loading the project's state goes on.
            DefaultJDOMExternalizer.readExternal(this, state);
        } catch (InvalidDataException e) {
            logger.error(e);
        }
    }

    public AutoScrollToSourceHandler getAutoScrollToSourceHandler() {
        return autoScrollToSourceHandler;
    }

    public AnAction createGroupBySeverityAction(final AnalysisResultsView view) {
        return new ToggleAction("Group by severity", "Group the rules by severity",
                IconLoader.getIcon("/nodes/sortBySeverity.png")) {
            public boolean isSelected(AnActionEvent e) {
                return GROUP_BY_SEVERITY;
            }

            public void setSelected(AnActionEvent e, boolean state) {
                // The field is set before view.update so that the rebuild reads the new value.
                GROUP_BY_SEVERITY = state;
                view.update();
            }
        };
    }

    public AnAction createGroupByDirectoryAction(final AnalysisResultsView view) {
        return new ToggleAction("Group by directory", "Group the files by module and package",
                IconLoader.getIcon("/actions/GroupByPackage.png")) {
            public boolean isSelected(AnActionEvent e) {
                return SHOW_STRUCTURE;
            }

            public void setSelected(AnActionEvent e, boolean state) {
                SHOW_STRUCTURE = state;
                view.update();
            }
        };
    }

    public AnAction createShowSonarWayAction(final AnalysisResultsView view) {
        return new ToggleAction("Sonar way categories", "Group the rules by their Sonar-way categories",
                IconLoader.getIcon("/com/pellarex/qaplug/resources/icons/sonar_icon.png")) {
            public boolean isSelected(AnActionEvent e) {
                return SHOW_SONAR_WAY;
            }

            public void setSelected(AnActionEvent e, boolean state) {
                SHOW_SONAR_WAY = state;
                view.update();
            }
        };
    }

    public AnAction createFilterResolvedItemsAction(final AnalysisResultsView view) {
        return new ToggleAction("Filter resolved items", "Hide the excluded problems",
                IconLoader.getIcon("/general/filter.png")) {
            public boolean isSelected(AnActionEvent e) {
                return FILTER_RESOLVED_ITEMS;
            }

            public void setSelected(AnActionEvent e, boolean state) {
                FILTER_RESOLVED_ITEMS = state;
                view.update();
            }
        };
    }

    /**
     * Opens the export dialog over the view's analysis summary.
     */
    public AnAction createExportResultsAction(final AnalysisResultsView view) {
        return new AnAction("Export", "Export the results to an HTML file", IconLoader.getIcon("/actions/export.png")) {
            public void update(AnActionEvent e) {
                // The action is disabled while the view has no analysis summary.
                e.getPresentation().setEnabled(view.getAnalysisInfo() != null);
            }

            public void actionPerformed(AnActionEvent e) {
                AnalysisInfo info = view.getAnalysisInfo();
                // Checked again because update and actionPerformed are separate calls.
                if (info != null) {
                    new ResultsExportDialog(info).show();
                }
            }
        };
    }

    /**
     * Switches opening the source of the selected problem on selection (AUTOSCROLL_TO_SOURCE); the
     * view does the opening.
     */
    public class AutoScrollToSourceHandler {
        /**
         * The handler is an inner class, so this action reads and writes the enclosing options
         * object's field.
         */
        public ToggleAction createToggleAction() {
            return new ToggleAction("Autoscroll to source", "Open the source of the selected item",
                    IconLoader.getIcon("/general/autoscrollToSource.png")) {
                public boolean isSelected(AnActionEvent e) {
                    return AUTOSCROLL_TO_SOURCE;
                }

                public void setSelected(AnActionEvent e, boolean state) {
                    // Only sets the field: the tree's contents do not change, so no rebuild is
                    // asked for.
                    AUTOSCROLL_TO_SOURCE = state;
                }
            };
        }
    }

    /**
     * The lifecycle callbacks do nothing; the options need no setup or cleanup beyond their stored
     * state.
     */
    public void projectOpened() {
    }

    public void projectClosed() {
    }

    public String getComponentName() {
        return "AnalysisUIOptions";
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }
}
