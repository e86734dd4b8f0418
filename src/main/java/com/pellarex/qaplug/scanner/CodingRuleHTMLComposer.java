/*
 * Builds the HTML pages that describe the problems a coding rule found on an entity of the
 * reference graph. The two-argument compose writes a header with the element's name and location,
 * then a bulleted synopsis of every problem descriptor, then the rule's quick-fix links; the
 * three-argument compose writes one descriptor and its own fix links. Language-specific parts such
 * as short names, locations, references and qualified names go to an HTMLComposerExtension looked
 * up by the element's PSI language, and the constructor registers a single one,
 * JavaCodingRuleHTMLComposer. Nested lists are tracked in listDepth and listCounts, so every
 * startList must be paired with a doneList.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.codeInspection.CommonProblemDescriptor;
import com.intellij.codeInspection.HTMLComposer;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.QuickFix;
import com.intellij.codeInspection.lang.HTMLComposerExtension;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.codeInspection.reference.RefFile;
import com.intellij.codeInspection.reference.RefProject;
import com.intellij.codeInspection.reference.RefVisitor;
import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.text.CharArrayUtil;
import com.pellarex.qaplug.QAPlugBundle;
import com.pellarex.qaplug.scanner.reference.RefElementImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

public class CodingRuleHTMLComposer extends HTMLComposer {

	private static final Logger logger = Logger.getInstance(CodingRuleHTMLComposer.class.getName());

	/**
	 * The rule whose descriptors and quick fixes every compose call reads.
	 */
	private AnalysisProfileEntry codingRule;

	/**
	 * Items started at each open list level, indexed by listDepth; with five slots, a sixth nested
	 * list runs past the array.
	 */
	private int[] listCounts;
	/**
	 * Index of the innermost open list, where -1 means none is open; startList increments it
	 * before indexing.
	 */
	private int listDepth;
	/**
	 * Extensions by key, served by getExtension; the map below holds the same extensions keyed by
	 * PSI language for getComposerExtension.
	 */
	private Map<Key, HTMLComposerExtension> idToComposerMap;
	private Map<Language, HTMLComposerExtension> languageToComposerMap;

	protected CodingRuleHTMLComposer(AnalysisProfileEntry codingRule) {
		this.codingRule = codingRule;
		idToComposerMap = new HashMap<Key, HTMLComposerExtension>();
		languageToComposerMap = new HashMap<Language, HTMLComposerExtension>();
		listCounts = new int[5];
		listDepth = -1;
		final HTMLComposerExtension extension = new JavaCodingRuleHTMLComposer(this);
		idToComposerMap.put(extension.getID(), extension);
		languageToComposerMap.put(extension.getLanguage(), extension);
	}

	/**
	 * A null descriptor array yields the "no problems" text, while an empty array still yields the
	 * synopsis heading and an empty list.
	 */
	public void compose(final StringBuffer buf, final RefEntity refEntity) {
		genPageHeader(buf, refEntity);

		if (codingRule.getDescriptions(refEntity) != null) {
			appendHeading(buf, QAPlugBundle.message("analysis.problem.synopsis"));
			final CommonProblemDescriptor[] descriptions = codingRule.getDescriptions(refEntity);
			if (descriptions != null) {
				startList(buf);
				int count = 0;
				for (int k = 0; k < descriptions.length; k++) {
					final CommonProblemDescriptor descriptor = descriptions[k];
					startListItem(buf);
					// count runs in step with k, so each "#descr:" anchor carries the descriptor's
					// position in the array, the same index the three-argument compose finds with
					// equals.
					composeDescription(descriptor, count++, buf, refEntity);
					doneListItem(buf);
				}
				doneList(buf);
			}
			appendResolution(buf, codingRule, refEntity);
		} else {
			appendNoProblems(buf);
		}
	}

	protected void composeAdditionalDescription(final StringBuffer buf, final RefEntity entity){}

	/**
	 * Finds the descriptor's position among the rule's descriptors and writes nothing if it is
	 * absent; when the rule returns null descriptors, the index stays 0 and the page is still
	 * written.
	 */
	public void compose(final StringBuffer buf, final RefEntity refEntity, final CommonProblemDescriptor descriptor) {
		final CommonProblemDescriptor[] descriptions = codingRule.getDescriptions(refEntity);
		int index = 0;
		if (descriptions != null) {
			index = -1;
			for (int i = 0; i < descriptions.length; i++) {
				final CommonProblemDescriptor currentDescriptor = descriptions[i];
				if (currentDescriptor.equals(descriptor)) {
					index = i;
					break;
				}
			}
			if (index == -1) return;
		}
		genPageHeader(buf, refEntity);
		appendHeading(buf, QAPlugBundle.message("analysis.problem.synopsis"));
		buf.append("<br>");
		appendAfterHeaderIndention(buf);
		composeDescription(descriptor, index, buf, refEntity);

		// An entity that is no longer valid still gets its description, but the fix links are left
		// out.
		if (refEntity instanceof RefElement) {
			if (!refEntity.isValid()) return;
		}
		final QuickFix[] fixes = descriptor.getFixes();
		if (fixes != null && fixes.length > 0) {
			buf.append("<br><br>");
			appendHeading(buf, QAPlugBundle.message("analysis.problem.resolution"));
			buf.append("<br>");
			appendAfterHeaderIndention(buf);
			// Fix links are numbered from 0 in array order as "invokelocal:N", so the third fix
			// links to invokelocal:2.
			int defaultFixNumber = 0;
			for (int i = 0, fixesLength = fixes.length; i < fixesLength; i++) {
				final QuickFix quickFix = fixes[i];
				buf.append("<font style=\"font-family:verdana;\">");
				buf.append("<a HREF=\"file://bred.txt#invokelocal:" + defaultFixNumber++);
				buf.append("\">");
				buf.append(quickFix.getName());
				buf.append("</a></font>");
				buf.append("<br>");
				appendAfterHeaderIndention(buf);
			}
		}
	}

	/**
	 * Fills the description template's "#ref" with a link to the element's text, or with a red
	 * "invalidated" marker when there is no PSI element, then fills "#loc" with a link to the
	 * line, and finally calls the composeAdditionalDescription hook.
	 */
	protected void composeDescription(final CommonProblemDescriptor descriptor, final int index, final StringBuffer buf, final RefEntity refEntity) {
		final PsiElement psiElement = descriptor instanceof ProblemDescriptor ? ((ProblemDescriptor)descriptor).getPsiElement() : null;
		StringBuffer refBuf = new StringBuffer();
		if (psiElement != null) {
			final VirtualFile virtualFile = psiElement.getContainingFile().getVirtualFile();
			refBuf.append("<a HREF=\"");
			try {
				// If the URL is malformed, the error is logged and the anchor is still closed with
				// an empty href.
				refBuf.append(new URL(virtualFile.getUrl() + "#descr:" + index));
			}
			catch (MalformedURLException e) {
				logger.error(e);
			}
			refBuf.append("\">");
			// The link is later used as a regex replacement string, where "$" would mean a group
			// reference and a backslash an escape. Quoting keeps both literal in the element text.
			refBuf.append(Matcher.quoteReplacement(psiElement.getText()));
			refBuf.append("</a>");
		} else {
			refBuf.append("<font style=\"font-family:verdana; font-weight:bold; color:#FF0000\";>");
			refBuf.append(QAPlugBundle.message("analysis.export.results.invalidated.item"));
			refBuf.append("</font>");
		}
		final String descriptionTemplate = descriptor.getDescriptionTemplate();
		// replaceAll reads "#ref" as a regular expression and refBuf as a replacement string.
		String description = descriptionTemplate.replaceAll("#ref", refBuf.toString());
		// Descriptors that are not ProblemDescriptor get -1, and any line number that is not
		// positive skips the location, so "#loc" stays in the text as written.
		final int lineNumber = descriptor instanceof ProblemDescriptor ? ((ProblemDescriptor)descriptor).getLineNumber() : -1;
		StringBuffer locBuf = new StringBuffer();
		if (psiElement != null && lineNumber > 0) {
			final VirtualFile virtualFile = psiElement.getContainingFile().getVirtualFile();
			Document doc = FileDocumentManager.getInstance().getDocument(virtualFile);
			locBuf
					.append(QAPlugBundle.message("analysis.export.results.at.line"))
					.append(" ");
			locBuf.append("<a HREF=\"");
			try {
				int start = doc.getLineStartOffset(lineNumber - 1);
				CharSequence chars = doc.getCharsSequence();
				start = CharArrayUtil.shiftForward(chars, start, " \t");
				locBuf.append(new URL(virtualFile.getUrl() + "#" + start));
			}
			catch (MalformedURLException e1) {
				logger.error(e1);
			}
			locBuf.append("\">");
			locBuf.append(Integer.toString(lineNumber));
			locBuf.append("</a>");
			description = description.replaceAll("#loc", locBuf.toString());
		}
		buf.append(description);
		buf.append("<br>").append("<br>");
		composeAdditionalDescription(buf, refEntity);
	}

	/**
	 * Only RefElement entities get the title, name and location blocks; any other entity gets no
	 * header.
	 */
	protected void genPageHeader(StringBuffer buf, RefEntity refEntity) {
		if (refEntity instanceof RefElement) {
			final RefElement refElement = (RefElement)refEntity;
			appendHeading(buf, QAPlugBundle.message("analysis.offline.view.tool.display.name.title"));
			buf.append("<br>");
			appendAfterHeaderIndention(buf);
			appendElementName(buf, refElement);
			buf.append("<br>").append("<br>");
			appendHeading(buf, QAPlugBundle.message("analysis.export.results.capitalized.location"));
			buf.append("<br>");
			appendAfterHeaderIndention(buf);
			appendElementLocation(buf, refElement);
			buf.append("<br>").append("<br>");
		}
	}

	/**
	 * The extension writes the location when one matches the element's language, and a RefFile
	 * also gets a "File" label and a reference without its module name.
	 */
	private void appendElementLocation(final StringBuffer buf, final RefElement refElement) {
		buf.append("<font style=\"font-family:verdana;");
		buf.append("\">");
		HTMLComposerExtension extension = getComposerExtension(refElement);
		if(extension != null)
			extension.appendLocation(refElement, buf);
		if(refElement instanceof RefFile) {
			buf.append("<br/>");
			appendAfterHeaderIndention(buf);
			buf.append(QAPlugBundle.message("analysis.export.results.file"));
			buf.append("&nbsp;");
			appendElementReference(buf, refElement, false);
		}
		buf.append("</font>");
	}

	/**
	 * Returns null when the element is gone or its language has no registered extension; callers
	 * then skip the language-specific output.
	 */
	private HTMLComposerExtension getComposerExtension(RefElement refElement) {
		PsiElement element = refElement.getElement();
		return element == null? null : languageToComposerMap.get(element.getLanguage());
	}
    

    /**
     * The name comes from the extension's short name, and a RefFile also gets its PSI file name in
     * bold; the visitor handles only files, so other kinds add nothing here.
     */
    private void appendElementName(final StringBuffer buf, final RefElement refElement) {
		final HTMLComposerExtension extension = getComposerExtension(refElement);
		if(extension != null)
			extension.appendShortName(refElement, buf);
        refElement.accept(new RefVisitor() {
            public void visitFile(final RefFile refFile) {
				final PsiFile psiFile = refFile.getElement();
				buf.append("<b>");
				buf.append(psiFile.getName());

				buf.append("</b>");
            }
        });
	}

	/**
	 * Walks the owner chain up to the RefProject, prepending each name, and the extension's
	 * qualified name replaces an entity's own name when it is non-null. For example, m owned by C,
	 * which the project owns, gives "C.m".
	 */
	protected void appendQualifiedName(final StringBuffer buf, RefEntity refEntity) {
		if (refEntity == null) return;
		String qualifiedName = "";
		while (!(refEntity instanceof RefProject)) {
			// The dot goes in front of the names gathered so far before the next name is
			// prepended, so separators fall only between names.
			if (qualifiedName.length() > 0) qualifiedName = "." + qualifiedName;
			String name = refEntity.getName();
			if(refEntity instanceof RefElement) {
				HTMLComposerExtension extension = getComposerExtension((RefElement)refEntity);
				if(extension != null) {
					String extensionName = extension.getQualifiedName(refEntity);
					if(extensionName != null)
						name = extensionName;
				}
			}
			qualifiedName = name + qualifiedName;
			refEntity = refEntity.getOwner();
		}
		buf.append(qualifiedName);
	}

	public void appendElementReference(final StringBuffer buf, final RefElement refElement) {
		appendElementReference(buf, refElement, true);
	}
    
	public void appendElementReference(final StringBuffer buf,
			final RefElement refElement, final String text,
			final String frameName) {
		// The cast requires a RefElementImpl; when it has no URL, nothing is appended.
		final URL url = ((RefElementImpl) refElement).getURL();
		if (url != null) {
			final String refUrl = url.toString();
			appendElementReference(buf, refUrl, text, frameName);
		}
	}

	public void appendElementReference(final StringBuffer buf, final String refUrl,
			final String text, final String frameName){
		buf.append("<a HREF=\"");
		buf.append(refUrl);
		// A null frame name leaves out the target attribute.
		if (frameName != null) {
			buf.append("\" target=\"");
			buf.append(frameName);
		}
		buf.append("\">");
		buf.append(text);
		buf.append("</a>");
	}

	/**
	 * Links as "invoke:N", where N indexes the rule's quick-fix array; this differs from the
	 * "invokelocal" links of the single-descriptor page.
	 */
	protected void appendQuickFix(StringBuffer buf, String text, int fix) {
		buf.append("<font style=\"font-family:verdana;");
		buf.append("\">");
		buf.append("<a HREF=\"file://bred.txt#invoke:").append(fix);
		buf.append("\">");
		buf.append(text);
		buf.append("</a></font>");
	}

	/**
	 * Output comes only from the extension, so an element with no matching extension adds nothing.
	 */
	public void appendElementReference(StringBuffer buf, RefElement refElement, boolean appendModuleName){
		HTMLComposerExtension extension = getComposerExtension(refElement);
		if(extension != null){
			extension.appendReferencePresentation(refElement, buf, appendModuleName);
		}
	}

	/**
	 * Writes the count, a space and n1, then n23 when the count ends in 1 but not in 11, and n456
	 * otherwise: 21 takes n23, while 11 and 5 take n456.
	 */
	public String composeNumereables(final int count, final String n1, final String n23, String n456) {
		final StringBuffer buf = new StringBuffer();
		buf.append(count);
		buf.append(' ');
		buf.append(n1);
		if ((count % 10 == 1) && (count % 100 != 11)) {
			buf.append(n23);
		} else {
			buf.append(n456);
		}
		return buf.toString();
	}

	/**
	 * Writes nothing when the element has no callers; the out-reference list below works the same
	 * way but starts with a break.
	 */
	public void appendElementInReferences(StringBuffer buf, RefElement refElement) {
		if (refElement.getInReferences().size() > 0) {
			appendHeading(buf, QAPlugBundle.message("analysis.export.results.used.from"));
			startList(buf);
			for (Iterator iterator = refElement.getInReferences().iterator(); iterator.hasNext();) {
				RefElement refCaller = (RefElement) iterator.next();
				appendListItem(buf, refCaller);
			}
			doneList(buf);
		}
	}

	public void appendElementOutReferences(final StringBuffer buf, final RefElement refElement) {
		if (refElement.getOutReferences().size() > 0) {
			buf.append("<br>");
			appendHeading(buf, QAPlugBundle.message("analysis.export.results.uses"));
			startList(buf);
			for (Iterator iterator = refElement.getOutReferences().iterator(); iterator.hasNext();) {
				RefElement refCallee = (RefElement) iterator.next();
				appendListItem(buf, refCallee);
			}
			doneList(buf);
		}
	}

	public void appendListItem(final StringBuffer buf, final RefElement refElement) {
		startListItem(buf);
		buf.append("<font style=\"font-family:verdana;");
		buf.append("\">");
		appendElementReference(buf, refElement, true);
		appendAdditionalListItemInfo(buf, refElement);
		buf.append("</font>");
		doneListItem(buf);
	}

	protected void appendAdditionalListItemInfo(StringBuffer buf, RefElement refElement) {
	}

	/**
	 * The heading and list are opened only at the first fix with non-null text, so no empty
	 * heading appears. The link index stays i from the full array, so fixes [A without text, B]
	 * give B the link invoke:1.
	 */
	protected void appendResolution(StringBuffer buf, AnalysisProfileEntry tool, RefEntity refEntity) {
		if (refEntity instanceof RefElement){
			if (!refEntity.isValid()) return;
		}
		final QuickFixAction[] quickFixes = tool.getQuickFixes(new RefEntity[]{refEntity});
		if (quickFixes != null) {
			boolean first = true;
			for (int i = 0; i < quickFixes.length; i++) {
				QuickFixAction fix = quickFixes[i];
				final String fixText = fix.getText(refEntity);
				if (fixText != null) {
					if (first) {
						appendHeading(buf, QAPlugBundle.message("analysis.problem.resolution"));
						startList(buf);
						first = false;
					}
					startListItem(buf);
					appendQuickFix(buf, fixText, i);
					doneListItem(buf);
				}
			}

			if (!first) doneList(buf);
		}
	}

	public void startList(StringBuffer buf) {
		buf.append("<ul>");
		listDepth++;
		listCounts[listDepth] = 0;
	}

	/**
	 * The spacer table follows a list only if at least one item was started at this level.
	 */
	public void doneList(StringBuffer buf) {
		buf.append("</ul>");
		if (listCounts[listDepth] != 0) {
			buf.append("<table cellpadding=\"0\" border=\"0\" cellspacing=\"0\"><tr><td>&nbsp;</td></tr></table>");
		}
		listDepth--;
	}

	/**
	 * Needs an open list, since listDepth -1 would index outside the array.
	 */
	public void startListItem(StringBuffer buf) {
		listCounts[listDepth]++;
		buf.append("<li>");
	}

	public static void doneListItem(StringBuffer buf) {
		buf.append("</li>");
	}

	public void appendNoProblems(final StringBuffer buf) {
		buf.append("<br>");
		appendAfterHeaderIndention(buf);
		buf.append("<b>");
		buf.append(QAPlugBundle.message("analysis.export.results.no.problems.found"));
		buf.append("</b>").append("<br>");
	}

	/**
	 * The only registered key is the Java extension's ID; any other key returns null.
	 */
	public Object getExtension(final Key id) {
		return idToComposerMap.get(id);
	}
}
