/*
 * Collects timing and counts for one analysis run and renders them as an HTML report in toString.
 * Callers mark phases in order: start, startInit then endInit, startScanning then endScanning per
 * engine name, startGathering, then end. end also tallies enabled rules and problems per provider
 * from the profile. setBrokenCodingRules must be called before toString.
 */
package com.pellarex.qaplug.scanner;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.project.Project;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds results of a quality analysis operation after engines complete a scan process.
 */
public class AnalysisInfo
{

	private Project project;
	private AnalysisScope scope;
	private AnalysisProfile profile;
	private long startTime;
	private long endTime;
	/**
	 * Holds the moment gathering started; the gathering duration is computed in toString as
	 * endTime minus this value.
	 */
	private long gatherTime;
	/**
	 * Holds the start moment after startInit and is replaced by the elapsed milliseconds in
	 * endInit.
	 */
	private long initTime;
	/**
	 * Per engine name, a start moment between startScanning and endScanning, then the elapsed
	 * milliseconds; LinkedHashMap keeps engines in the order first started.
	 */
	private Map<String, Long> enginesTimes;
	/**
	 * Enabled rule counts per provider name, and problem counts in the next map, are filled by
	 * parseResults in the order providers are met.
	 */
	private Map<String, Integer> enginesRules;
	private Map<String, Integer> enginesProblems;

	private int problemsFound;
	private int enabledRules;
	/**
	 * toString reads this set unconditionally, so it must be set first.
	 */
	private Set<String> brokenCodingRules;

	public AnalysisInfo(Project project, AnalysisScope scope, AnalysisProfile profile)
	{
		this.enginesTimes = new LinkedHashMap<String, Long>();
		this.enginesRules = new LinkedHashMap<String, Integer>();
		this.enginesProblems = new LinkedHashMap<String, Integer>();

		this.project = project;
		this.scope = scope;
		this.profile = profile;
	}

	public void start()
	{
		this.startTime = System.currentTimeMillis();
	}

	public void startInit()
	{
		this.initTime = System.currentTimeMillis();
	}

	public void endInit()
	{
		this.initTime = System.currentTimeMillis() - this.initTime;
	}

	public void startScanning(String name)
	{
		enginesTimes.put(name, System.currentTimeMillis());
	}

	public void endScanning(String name)
	{
		// Needs a prior startScanning with the same name, because the stored start value is
		// unboxed here.
		enginesTimes.put(name, System.currentTimeMillis() - enginesTimes.get(name));
	}

	public void startGathering()
	{
		this.gatherTime = System.currentTimeMillis();
	}

	public void end()
	{
		this.endTime = System.currentTimeMillis();
		// Tallies are added to the existing counters, so each call to end adds the profile's rules
		// again.
		parseResults(profile);
	}

	public void setBrokenCodingRules(Set<String> codingRules)
	{
		this.brokenCodingRules = codingRules;
	}

	private void parseResults(AnalysisProfile profile)
	{
		// Built-in and user coding rules are merged into one array and counted alike.
		AnalysisProfileEntry[] allEntries = (AnalysisProfileEntry[]) ArrayUtils.addAll(profile.getCodingRules(), profile
			.getUserCodingRules());
		for (AnalysisProfileEntry entry : allEntries)
		{
			// Only rules enabled in the profile, looked up by short name, are counted; for example
			// two enabled rules of one provider with 3 and 0 problems give that provider 2 rules
			// and 3 problems.
			if (profile.isCodingRuleEnabled(HighlightDisplayKey.find(entry.getShortName())))
			{
				String engine = entry.getProviderName();
				enabledRules++;
				problemsFound += entry.getProblemDescriptors().size();
				// The first sighting of a provider seeds both counters at zero so the increments
				// below can unbox.
				if (enginesRules.get(engine) == null)
				{
					enginesRules.put(engine, 0);
					enginesProblems.put(engine, 0);
				}
				enginesRules.put(engine, enginesRules.get(engine) + 1);
				enginesProblems.put(engine, enginesProblems.get(engine) + entry.getProblemDescriptors().size());
			}
		}
	}

	public String toString()
	{
		StringBuilder buf = new StringBuilder(800);

		this.appendHeading(buf, "Project");
		this.newLine(buf);
		this.appendAfterHeaderIndention(buf);
		this.appendBold(buf, this.project.getName());
		this.newLine(buf);

		this.appendHeading(buf, "Scope");
		this.newLine(buf);
		this.appendAfterHeaderIndention(buf);
		this.appendBold(buf, this.scope.getDisplayName());
		this.newLine(buf);

		this.appendHeading(buf, "Profile");
		this.newLine(buf);
		this.appendAfterHeaderIndention(buf);
		this.appendBold(buf, this.profile.getName());
		this.newLine(buf);

		// The section on improperly configured rules appears only when that set is non-empty.
		if (this.brokenCodingRules.size() > 0)
		{
			this.appendHeading(buf, "Improperly configured coding rules");
			this.newLine(buf);
			this.startList(buf);
			for (String entry : this.brokenCodingRules)
			{
				this.startListItem(buf);
				buf.append(entry);
				this.endListItem(buf);
			}
			this.doneList(buf);
			this.newLine(buf);
		}

		this.appendHeading(buf, "Results");
		this.newLine(buf);
		this.appendAfterHeaderIndention(buf);
		this.appendBold(buf, "Enabled coding rules: " + enabledRules);
		this.newLine(buf);
		this.startList(buf);
		for (Map.Entry<String, Integer> entry : this.enginesRules.entrySet())
		{
			this.startListItem(buf);
			buf.append(entry.getKey());
			buf.append(": ");
			buf.append(entry.getValue());
			this.endListItem(buf);
		}
		this.doneList(buf);

		this.appendAfterHeaderIndention(buf);
		this.appendBold(buf, "Problems found: " + problemsFound);
		this.newLine(buf);
		this.startList(buf);
		for (Map.Entry<String, Integer> entry : this.enginesProblems.entrySet())
		{
			this.startListItem(buf);
			buf.append(entry.getKey());
			buf.append(": ");
			buf.append(entry.getValue());
			this.endListItem(buf);
		}
		this.doneList(buf);
		this.newLine(buf);

		this.appendHeading(buf, "Time statistics");
		// The time list nests: Started and Finished sit in the outer list, while initialization,
		// each engine and gathering go into an inner list opened after Started and closed before
		// Finished.
		this.startList(buf);
		this.startListItem(buf);
		buf.append("Started: ");
		buf.append(new Date(this.startTime));
		this.endListItem(buf);

		this.startList(buf);
		this.startListItem(buf);
		buf.append("Initialization: ");
		buf.append(this.computeInterval(this.initTime));
		this.endListItem(buf);

		for (Map.Entry<String, Long> entry : this.enginesTimes.entrySet())
		{
			this.startListItem(buf);
			buf.append(entry.getKey());
			buf.append(": ");
			buf.append(this.computeInterval(entry.getValue()));
			this.endListItem(buf);
		}

		this.startListItem(buf);
		buf.append("Gathering results: ");
		// Gathering is measured from startGathering to end.
		buf.append(this.computeInterval(this.endTime - this.gatherTime));
		this.endListItem(buf);

		this.doneList(buf);
		this.startListItem(buf);
		buf.append("Finished: ");
		buf.append(new Date(this.endTime));
		this.endListItem(buf);
		this.doneList(buf);

		return buf.toString();
	}

	/**
	 * Splits milliseconds into hours, minutes, seconds and millis; for example 3723456 gives 1
	 * hour, remainder 123456 gives 2 minutes, remainder 3456 gives 3 seconds and 456 millis,
	 * formatted 01:02:03.456. Hours are not capped at 24.
	 */
	private String computeInterval(long interval)
	{
		long hours = interval / (1000 * 60 * 60);
		interval = interval % (1000 * 60 * 60);
		long mins = interval / (1000 * 60);
		interval = interval % (1000 * 60);
		long secs = interval / 1000;
		interval = interval % 1000;
		return String.format("%02d:%02d:%02d.%03d", hours, mins, secs, interval);
	}

	private void appendHeading(StringBuilder buf, String name)
	{
		// Five non-breaking spaces indent each heading, while appendAfterHeaderIndention uses ten,
		// so values sit further right than their headings.
		buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		buf.append("<font style=\"font-family:verdana; font-weight:bold; color:#005555; size = 3\">");
		buf.append(name);
		buf.append(":</font>");
	}

	private void appendAfterHeaderIndention(StringBuilder buf)
	{
		buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	}

	private void appendBold(StringBuilder buf, String text)
	{
		buf.append("<b>");
		buf.append(text);
		buf.append("</b>");
	}

	private void startList(StringBuilder buf)
	{
		buf.append("<ul>");
	}

	private void startListItem(StringBuilder buf)
	{
		buf.append("<li>");
	}

	private void endListItem(StringBuilder buf)
	{
		buf.append("</li>");
	}

	private void doneList(StringBuilder buf)
	{
		buf.append("</ul>");
	}

	private void newLine(StringBuilder buf)
	{
		buf.append("<br/>");
	}

	public Project getProject()
	{
		return project;
	}

}
