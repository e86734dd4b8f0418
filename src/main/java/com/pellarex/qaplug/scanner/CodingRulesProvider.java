/*
 * Contract for plugins that supply coding rules, found through EP_NAME or as application
 * components: they list rule classes and import or export profiles as JDOM.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jdom.Document;
import org.jdom.Element;

public interface CodingRulesProvider {
	ExtensionPointName<CodingRulesProvider> EP_NAME = ExtensionPointName.create("com.pellarex.qaplug.scanner.CodingRulesExtensionPoint");

	/**
	 * CodingRuleRegistrar builds each class through a no-argument constructor and casts the result
	 * to AnalysisProfileEntry.
	 */
	Class[] getCodingRuleClasses();

	String getExportName();

	Document saveToDocument(AnalysisProfile profile, ImportExportInfo context);

	ImportExportInfo writeExternal(AnalysisProfile profile, Element element);

	boolean isImportPossible(Element globalAnalysisRoot);

	ImportExportInfo readExternal(AnalysisProfile profile, Element globalAnalysisRoot) throws ImportException;
}
