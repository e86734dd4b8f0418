/*
 * Holds factories for coding-rule objects and builds fresh instances from them. On first use,
 * ensureInitialized gathers CodingRulesProvider objects from application components and from the
 * extension point, removes duplicates through a set, and turns each provider's rule classes into
 * factories that call a no-argument constructor reflectively. createRules runs the factories in
 * registration order, and its first call queues background work that feeds rule names and
 * descriptions into the settings search index.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.ide.ui.search.SearchableOptionsRegistrar;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.util.Factory;
import com.intellij.util.ArrayUtil;

import gnu.trove.THashSet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public  class CodingRuleRegistrar {
	private static final Logger logger = Logger.getInstance(CodingRuleRegistrar.class.getName());
	private List<Factory> factories = new ArrayList<Factory>();
	private AtomicBoolean descriptionsLoaded = new AtomicBoolean(false);
	private AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * The flag is set before registering, so the ensureInitialized call made inside registerClass
	 * returns at once instead of recursing.
	 */
	public void ensureInitialized() {
		if (!initialized.getAndSet(true)) {
			THashSet<CodingRulesProvider> codingRulesProviders = new THashSet<CodingRulesProvider>();
			codingRulesProviders.addAll(Arrays.asList(ApplicationManager.getApplication().getComponents(CodingRulesProvider.class)));
			codingRulesProviders.addAll(Arrays.asList(Extensions.getExtensions(CodingRulesProvider.EP_NAME)));
			registerTools(codingRulesProviders.toArray(new CodingRulesProvider[codingRulesProviders.size()]));
		}
	}

	public void registerTools(final CodingRulesProvider[] codingRulesProviders) {
		for(CodingRulesProvider codingRulesProvider : codingRulesProviders) 
			for(Class classForCodingRule : codingRulesProvider.getCodingRuleClasses())
				registerClass(classForCodingRule);
	}

	public static CodingRuleRegistrar getInstance() {
		return AnalysisProfileManager.getInstance().getRulesRegistrar();
	}

	public void registerCodingRuleFactory(Factory factory) {
		factories.add(factory);
	}

	/**
	 * Each factory returns null when its class cannot be instantiated, so createRules can hold
	 * null slots.
	 */
	private void registerClass(final Class clazz) {
		registerCodingRuleFactory(new Factory() {
			public AnalysisProfileEntry create() {
				return (AnalysisProfileEntry)newInstance(clazz);
			}
		});
		ensureInitialized();
	}

	/**
	 * One slot per factory, in the order the factories were registered.
	 */
	public AnalysisProfileEntry[] createRules() {
		ensureInitialized();
		final AnalysisProfileEntry[] tools = new AnalysisProfileEntry[factories.size()];
		for (int i = 0; i < tools.length; i++) {
			final Factory factory = factories.get(i);
			tools[i] = (AnalysisProfileEntry) factory.create();
		}
		loadDescription(tools);
		return tools;
	}

	/**
	 * setAccessible allows private constructors; a missing constructor or any failure while
	 * constructing returns null instead of throwing.
	 */
	private static Object newInstance(Class clazz) {
		final Constructor constructor;
		try {
			constructor = clazz.getDeclaredConstructor(ArrayUtil.EMPTY_CLASS_ARRAY);
		}
		catch (NoSuchMethodException e) {
			return null;
		}
		constructor.setAccessible(true);
		Object object = null;
		try {
			object = constructor.newInstance(ArrayUtil.EMPTY_OBJECT_ARRAY);
		}
		catch (InstantiationException e) {
			return null;
		}
		catch (IllegalAccessException e) {
			return null;
		}
		catch (InvocationTargetException e) {
			return null;
		}
		return object;
	}

	private synchronized void loadDescription(final AnalysisProfileEntry[] tools) {
		// Only the first call indexes. In unit-test or headless mode it returns after the flag is
		// set, so the indexing never runs. Otherwise the work goes to a pooled thread and the
		// caller is not blocked.
		if (!descriptionsLoaded.getAndSet(true)) {
			final Application app = ApplicationManager.getApplication();
			if (app.isUnitTestMode() || app.isHeadlessEnvironment()) return;
			app.executeOnPooledThread(new Runnable() {
				public void run() {
					for (final AnalysisProfileEntry tool : tools) {
						if (tool == null) continue; // a rule that could not be created
						addSearchableOptions(tool.getDisplayName().toLowerCase(), tool);
						String description;
						try {
							description = tool.loadDescription();
						}
						catch (IOException e) {
							logger.error(e);
							continue;
						}
						if (description != null) {
							// Replaces every tag with a space so that only the words are indexed,
							// for example "<b>Avoid</b> x" becomes " Avoid  x".
							final String text = pattern.matcher(description).replaceAll(" ");
							addSearchableOptions(text, tool);
						}
					}
				}
			});
		}
	}

	/**
	 * Matches a single tag that contains no other angle brackets.
	 */
	private static final Pattern pattern = Pattern.compile("<[^<>]*>");

	/**
	 * Returns quietly once the application is disposed, since this runs on a background thread.
	 * Each processed word is registered as an option that points to the rule's short and display
	 * names under the "coding_rules" group.
	 */
	private static void addSearchableOptions(final String text, final AnalysisProfileEntry tool) {
		if(ApplicationManager.getApplication().isDisposed()) return;
		SearchableOptionsRegistrar optionsRegistrar = SearchableOptionsRegistrar.getInstance();
		logger.assertTrue(optionsRegistrar != null);
		if(optionsRegistrar != null) {
			for (String word: optionsRegistrar.getProcessedWordsWithoutStemming(text)) {
				optionsRegistrar.addOption(word, tool.getShortName(), tool.getDisplayName(), "coding_rules", "Coding Rules");
			}
		}
	}
}
