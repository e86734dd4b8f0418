package com.pellarex.qaplug.scanner;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.ui.content.ContentManager;
import com.pellarex.qaplug.PluginTestCase;
import com.puppycrawl.tools.checkstyle.api.AbstractCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Test;

import standin.checkstyle.CheckstyleComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Checkstyle engine stand-in run from the Analyze menu, its profile export and
 * import, and the custom rules: a check class from the user's jar named in the user
 * rules XML, and the restart prompt for a changed jar.
 */
public class CheckstyleEngineTest extends PluginTestCase {

    private static final String DEMO = "package demo;\n\npublic class Demo {\n    int area(int w) {\n"
            + "        return w * 42;\n    }\n"
            + "    String text = \"a text that makes this line much longer than the eighty characters of the rule\";\n"
            + "    void todoLater() {\n    }\n}\n";

    /**
     * Compiled by buildRulesJar; logs "prefixed method" for each method definition whose name
     * starts with the prefix property set in the rules XML.
     */
    private static final String CHECK = "package my.checks;\n"
            + "import com.puppycrawl.tools.checkstyle.api.*;\n"
            + "public class PrefixCheck extends AbstractCheck {\n"
            + "    private String prefix;\n"
            + "    public void setPrefix(String prefix) { this.prefix = prefix; }\n"
            + "    public int[] getDefaultTokens() { return new int[]{TokenTypes.METHOD_DEF}; }\n"
            + "    public int[] getAcceptableTokens() { return getDefaultTokens(); }\n"
            + "    public int[] getRequiredTokens() { return new int[0]; }\n"
            + "    public void visitToken(DetailAST ast) {\n"
            + "        if (ast.findFirstToken(TokenTypes.IDENT).getText().startsWith(prefix)) log(ast, \"prefixed method\");\n"
            + "    }\n}\n";

    @After
    public void answerMessagesWithOk() {
        // Resets the message test dialog after each test, since the jar test sets it to NO.
        Messages.setTestDialog(null);
    }

    @Test
    public void analysisReportsLongLineAndMagicNumberAndNamesABrokenRule() throws Exception {
        writeFile("src/main/java/demo/Demo.java", DEMO);
        AnalysisProfile root = rootProfile(HighlightInfoType.MAJOR_HDL, "LineLength", "MagicNumber", "RegexpSingleline");
        // "(" is an unbalanced regular expression; the run must still report the other two rules
        // and show a warning naming the broken one.
        root.getCodingRule("RegexpSingleline").getParams().get(0).setStringValue("(");

        AnalysisProfile analysed = analyze();
        assertEquals(lines(7), problemLines(analysed.getCodingRule("LineLength")));
        assertEquals(lines(5), problemLines(analysed.getCodingRule("MagicNumber")));
        // The configuration warning is expected to be the first message shown.
        String warning = Messages.getShownMessages().get(0);
        assertTrue(warning, warning.startsWith("Invalid configuration:") && warning.contains("Regexp Singleline"));
    }

    @Test
    public void profileExportedAsCheckstyleFileImportsBack() throws Exception {
        // Two rules are enabled and LineLength's first parameter is set to 100; the exported count
        // of 2 shows both were written.
        AnalysisProfile exported = rootProfile(HighlightInfoType.MAJOR_HDL, "LineLength", "MagicNumber");
        exported.getCodingRule("LineLength").getParams().get(0).setStringValue("100");
        CodingRulesProvider[] providers = Extensions.getExtensions(CodingRulesProvider.EP_NAME);
        ImportExportInfo exportInfo = new ImportExportInfo();
        File file = temp.newFile("checkstyle.xml");
        OutputStream out = new FileOutputStream(file);
        new XMLOutputter().output(providers[0].saveToDocument(exported, exportInfo), out);
        out.close();
        assertEquals(2, exportInfo.getExportedCount());

        // A fresh profile with its rules initialised receives the import. Exported rules come back
        // enabled, a rule left out stays off, and the 100 survives.
        AnalysisProfile imported = new AnalysisProfile(CodingRuleRegistrar.getInstance(), AnalysisProfileManager.getInstance(), "Imported");
        imported.initCodingRules();
        ImportExportInfo importInfo = new ImportExportInfo();
        assertTrue(QAPlugProjectProfilesConfigurable.importProfile(providers, imported, file.getPath(), importInfo));
        assertEquals(2, importInfo.getImportedCount());
        assertTrue(imported.isCodingRuleEnabled(HighlightDisplayKey.find("MagicNumber")));
        assertFalse(imported.isCodingRuleEnabled(HighlightDisplayKey.find("RegexpSingleline")));
        assertEquals("100", imported.getCodingRule("LineLength").getParams().get(0).getStringValue());

        // a Checkstyle file the engine cannot read: the provider's ImportException ends in an error
        Files.write(file.toPath(), ("<module name=\"Checker\"><module name=\"LineLength\">"
                + "<property name=\"max\" value=\"wide\"/></module></module>").getBytes(StandardCharsets.UTF_8));
        // "wide" is not a number for max; the import returns false and the shown message quotes
        // the bad value.
        assertFalse(QAPlugProjectProfilesConfigurable.importProfile(providers, imported, file.getPath(), new ImportExportInfo()));
        assertTrue(Messages.getShownMessages().toString(), Messages.getShownMessages().toString().contains("'wide'"));
    }

    @Test
    public void checkFromTheUsersJarReportsAndAChangedJarAsksForARestart() throws Exception {
        writeFile("src/main/java/demo/Demo.java", DEMO);
        File jar = buildRulesJar();
        File xml = temp.newFile("rules.xml");
        Files.write(xml.toPath(), ("<module name=\"Checker\"><module name=\"TreeWalker\">"
                + "<module name=\"my.checks.PrefixCheck\"><property name=\"prefix\" value=\"todo\"/></module>"
                + "</module></module>").getBytes(StandardCharsets.UTF_8));
        CheckstyleComponent.getInstance(project).setPaths(xml.getPath(), jar.getPath());
        // the analysed copy takes the rule states of the root profile, which has loaded (and so enabled) the user rules
        rootProfile(HighlightInfoType.MAJOR_HDL, "LineLength").initUserCodingRules();
        // NO answers a restart prompt if one appears; the first run must show none.
        Messages.setTestDialog(TestDialog.NO);

        AnalysisProfile analysed = analyze();
        assertEquals(lines(8), problemLines(analysed.getUserCodingRule("my.checks.PrefixCheck")));
        assertEquals(lines(7), problemLines(analysed.getCodingRule("LineLength")));
        assertTrue(Messages.getShownMessages().isEmpty());

        // Moving the jar's modified time forward 10 seconds makes the next analysis see a changed
        // jar and show the restart prompt.
        assertTrue(jar.setLastModified(jar.lastModified() + 10000));
        analyze();
        assertEquals("User Rules Were Changed: Restart IDEA to refresh custom rules", Messages.getShownMessages().get(0));
    }

    /** Runs Analyze Code from the Analyze menu on the project, OK in its dialog; the profile of the results. */
    private AnalysisProfile analyze() throws Exception {
        ContentManager contents = AnalysisManager.getInstance(project).getContentManager();
        int before = contents.getContentCount();
        DialogWrapper.setTestAnswer(DialogWrapper.OK_EXIT_CODE);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AnAction action = ActionManager.getInstance().getAction("QAPlug.AnalyzeMenu.AnalyzeCode");
                DataContext context = new DataContext() {
                    public Object getData(String dataId) {
                        return PlatformDataKeys.PROJECT.is(dataId) ? project : null;
                    }
                };
                // Calls actionPerformed directly, so no update check runs, with a context that
                // answers only the project key.
                action.actionPerformed(new AnActionEvent(null, context, "MainMenu", action.getTemplatePresentation(),
                        ActionManager.getInstance(), 0));
            }
        });
        // Up to 300 polls of 100 ms, about 30 seconds; the loop does not fail on timeout, and the
        // view read afterwards is whatever content is selected then.
        for (int i = 0; i < 300 && contents.getContentCount() == before; i++) {
            Thread.sleep(100);
            flushEdt();
        }
        return ((AnalysisResultsView) contents.getSelectedContent().getComponent()).getCurrentProfile();
    }

    /** Compiles the check class with the Checkstyle it extends and puts it in a jar. */
    private File buildRulesJar() throws Exception {
        File sources = temp.newFolder("check");
        File source = new File(sources, "PrefixCheck.java");
        Files.write(source.toPath(), CHECK.getBytes(StandardCharsets.UTF_8));
        String checkstyle = new File(AbstractCheck.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The system compiler returns 0 on success; getSystemJavaCompiler gives null without a
        // JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", checkstyle, "-d", sources.getPath(), source.getPath()));
        File jar = new File(temp.getRoot(), "rules.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // Only the class file goes in, under its package path, so the rules XML can name
        // my.checks.PrefixCheck.
        out.putNextEntry(new JarEntry("my/checks/PrefixCheck.class"));
        out.write(Files.readAllBytes(new File(sources, "my/checks/PrefixCheck.class").toPath()));
        out.close();
        return jar;
    }

    /**
     * Line numbers go into a sorted set, so several problems on one line count once and
     * comparisons ignore order; each descriptor is cast to ProblemDescriptor to read its line.
     */
    private static Set<Integer> problemLines(AnalysisProfileEntry rule) {
        Set<Integer> lines = new TreeSet<Integer>();
        for (CommonProblemDescriptor problem : rule.getProblemDescriptors()) {
            lines.add(((ProblemDescriptor) problem).getLineNumber());
        }
        return lines;
    }

    private static Set<Integer> lines(Integer... lines) {
        return new TreeSet<Integer>(Arrays.asList(lines));
    }
}
