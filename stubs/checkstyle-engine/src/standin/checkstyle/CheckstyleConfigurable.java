// Stand-in for a Checkstyle engine plug-in of QAPlug (not the real one): its settings page for the custom rules.
package standin.checkstyle;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.FieldPanel;
import com.pellarex.qaplug.scanner.UserRulesLoader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;


import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Edits the custom rules paths of the project's CheckstyleComponent: the user rules XML and the
 * jar with their checks, each with a browse button, and an Info button telling what the two
 * files give.
 */
public class CheckstyleConfigurable implements Configurable {

    private final CheckstyleComponent component;
    private JPanel panel;
    private FieldPanel xmlField;
    private FieldPanel jarField;

    public CheckstyleConfigurable(CheckstyleComponent component) {
        this.component = component;
    }

    public String getDisplayName() {
        return "Checkstyle";
    }

    public JComponent createComponent() {
        xmlField = new FieldPanel("User rules configuration (XML):", null,
                browseListener("Choose the user rules XML", false), null);
        jarField = new FieldPanel("Jar with rules:", null, browseListener("Choose the jar with rules", true), null);

        JButton infoButton = new JButton("Info");
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Messages.showInfoMessage(new UserRulesLoader().getInfo(xmlField.getText(), jarField.getText()), "Custom Rules");
            }
        });

        panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(2, 2, 2, 2);
        panel.add(xmlField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(jarField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(infoButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        panel.add(new JPanel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        reset();
        return panel;
    }

    private ActionListener browseListener(final String title, final boolean jar) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FieldPanel field = jar ? jarField : xmlField;
                FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, jar, jar, false, false);
                descriptor.setTitle(title);
                VirtualFile toSelect = null;
                if (!"".equals(field.getText())) {
                    toSelect = LocalFileSystem.getInstance().findFileByIoFile(new File(field.getText()));
                }
                VirtualFile[] chosen = FileChooser.chooseFiles(descriptor, panel, null, toSelect);
                if (chosen.length > 0) {
                    field.setText(chosen[0].getPath());
                }
            }
        };
    }

    public boolean isModified() {
        return !xmlField.getText().equals(component.pathToUserRulesConfiguration)
                || !jarField.getText().equals(component.pathToJarWithRules);
    }

    public void apply() {
        component.setPaths(xmlField.getText(), jarField.getText());
    }

    public void reset() {
        xmlField.setText(component.pathToUserRulesConfiguration);
        jarField.setText(component.pathToJarWithRules);
    }

    public void disposeUIResources() {
        panel = null;
        xmlField = null;
        jarField = null;
    }
}
