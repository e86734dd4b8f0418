package com.pellarex.qaplug.notifier;

import com.pellarex.qaplug.QAPlugBundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for notification logic
 */
public abstract class PluginUpdateNotifierUtil 
{
	/**
	 * Values are in milliseconds and are multiplied as int before widening to long; the largest,
	 * ONE_WEEK, is 604,800,000, which still fits in an int.
	 */
	public static final long ONE_HOUR = 1000 * 60 * 60;
	public static final long TWO_HOURS = 1000 * 60 * 60 * 2;
	public static final long ONE_DAY = 1000 * 60 *60 *24;
	public static final long ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

	/**
	 * Creates a notification message from a list of out of date plugins. If
	 * the List is empty a standard message like "No new plugin(s) available"
	 * is used. If the list contains entries, a collected notification message
	 * for the list is created.
	 * 
	 * @param inOutOfDatePlugins List of out of date plugins. Must not be <code>null</code>.
	 * @param inVerbose Specifies if messages are displayed verbosely
	 * 
	 * @throws IllegalArgumentException in case the parameter is <code>null</code>
	 * @return The collected notification message for all plugins in the list.
	 * Never <code>null</code>.
	 */
	@NotNull
	public static StringBuffer createNotificationMessage(
			@NotNull List <PluginRepositoryManager.PluginRepositoryQueryResult> inOutOfDatePlugins,
			boolean inVerbose)
	{
		if (inOutOfDatePlugins == null)
			throw new IllegalArgumentException("The parameter inOutOfDatePlugins can't be null");
		
		int i;
		StringBuffer notification = new StringBuffer();
		String name;
		String version;
		String msg;
		// Sorting works on this copy, so the caller's list keeps its order.
		final List<PluginRepositoryManager.PluginRepositoryQueryResult> outOfDatePlugins =
			new ArrayList <PluginRepositoryManager.PluginRepositoryQueryResult> (inOutOfDatePlugins);
		
		if (outOfDatePlugins.size() > 0)
		{
			if (outOfDatePlugins.size() == 1)
			{
				msg = inVerbose
					? QAPlugBundle.message("new.plugin.version.available.verbose")
					: QAPlugBundle.message("new.plugin.version.available");
				notification.append(msg).append("\n");
			}
			else
			{
				msg = inVerbose
					? QAPlugBundle.message("new.plugin.versions.available.verbose")
					: QAPlugBundle.message("new.plugin.versions.available");
				notification.append(msg).append("\n");
			}
			// Only the plugin lines are sorted; the header line is already written above them.
			Collections.sort(outOfDatePlugins, new PluginRepositoryQueryResultComparator());
				
			for (i = 0; i < outOfDatePlugins.size(); ++i)
			{
				PluginRepositoryManager.PluginRepositoryQueryResult result = outOfDatePlugins.get(i);
				name = result.getCurrentDescriptor().getName();
				version = result.getNewVersion();
				// The line break goes before every item except the first, so the text never ends
				// with a line break. Two plugins give "header\n - a 1.0\n - b 2.0".
				notification.append(i > 0 ? "\n" : "")
				            .append(" - ").append(name).append(" ").append(version);
			}
		}
		else
		{
			msg = inVerbose
					? QAPlugBundle.message("no.new.plugin.versions.available.verbose")
					: QAPlugBundle.message("no.new.plugin.versions.available");
			notification.append(msg);
		}
		
		return notification;
	}
	
	
	/**
	 * Creates a notification message from a list of uninstalled, published plugins.
	 * If the List is empty only a line break is returned. If the list contains
	 * entries, a collected notification message for the list is created.
	 * 
	 * @param notInstalledPlugins List of not installed plugins. Must not be <code>null</code>.
	 * @param inVerbose Specifies if messages are displayed verbosely
	 * 
	 * @throws IllegalArgumentException in case the parameter is <code>null</code>
	 * @return The collected notification message for all plugins in the list.
	 * Never <code>null</code>.
	 */
	@NotNull
	public static StringBuffer createNotInstalledNotificationMessage(
			@NotNull List <Element> notInstalledPlugins,
			boolean inVerbose)
	{
		if (notInstalledPlugins == null)
			throw new IllegalArgumentException("The parameter notInstalledPlugins can't be null");
		
		int i;
		// The result always starts with a line break. An empty list returns only "\n", with no
		// header line.
		StringBuffer notification = new StringBuffer("\n");
		String name;
		String version;
		String msg;
		
		// Unlike the out-of-date message, this list is not sorted, so items keep the caller's
		// order.
		final List<Element> copyNotInstalled =
			new ArrayList <Element> (notInstalledPlugins);
		
		if (copyNotInstalled.size() > 0)
		{
			if (copyNotInstalled.size() == 1)
			{
				msg = inVerbose
					? QAPlugBundle.message("new.plugin.to.install.available.verbose")
					: QAPlugBundle.message("new.plugin.to.install.available");
				notification.append(msg).append("\n");
			}
			else
			{
				msg = inVerbose
					? QAPlugBundle.message("new.plugins.to.install.available.verbose")
					: QAPlugBundle.message("new.plugins.to.install.available");
				notification.append(msg).append("\n");
			}
				
			for (i = 0; i < copyNotInstalled.size(); ++i)
			{
				final Element pluginElement = copyNotInstalled.get(i);
				// A missing child element gives null here, which StringBuffer writes as the text
				// "null".
				name = pluginElement.getChildTextTrim("name");
				version = pluginElement.getChildTextTrim("version");
				notification.append(i > 0 ? "\n" : "")
				            .append(" - ").append(name).append(" ").append(version);
			}
		}
		
		return notification;
	}

	
	/**
	 * Method for a safe versus <code>null</code> check if two strings are the same.
	 * 
	 * @param inFirst First string.
	 * @param inSecond Second string.
	 * 
	 * @return <code>true</code> if the two strings differ. <code>false</code> means
	 * the strings are the same or equal.
	 */
	public static boolean doDiffer(@Nullable String inFirst, @Nullable String inSecond)
	{
		// Catch "" <-> differ null -> no differ case
		boolean equalNullStrs =  (("".equals(inFirst)) && (null == inSecond))
                              || (("".equals(inSecond)) && (null == inFirst));
        
		// An empty string and null count as the same value. ("", null) and (null, null) return
		// false; ("a", "b") returns true.
		return (!equalNullStrs) && !equals(inFirst, inSecond);
	}
	
	
	/**
	 * Tests if the time of a timestamp is equal or before the time of a reference
	 * timestamp. The test is done on day base. So if both are on the same day the
	 * compare method returns true.
	 * 
	 * @param inTimestamp Timestamp to compare against a reference timestamp. Values
	 * smaller than <code>1000 * 60 * 60 * 24</code> don't make sense.
	 * @param inReferenceTimestamp The reference timestamp to compare with. Values
	 * smaller than <code>1000 * 60 * 60 * 24</code> don't make sense.
	 * 
	 * @return <code>true</code> if inTimestamp.day <= inReferenceTimestamp.day.
	 * <code>false</code> if the inTimestamp day is after inReferenceTimestamp.day.
	 */
	public static boolean onSameDayOrBefore(long inTimestamp, long inReferenceTimestamp)
	{
		// Calendar.getInstance uses the default time zone, so day boundaries are local midnight.
		// For example, 23:59 on one day and 00:01 on the next are different days, and the earlier
		// one returns true.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(inTimestamp);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		final Calendar calRef = Calendar.getInstance();
		calRef.setTimeInMillis(inReferenceTimestamp);
		calRef.set(Calendar.HOUR_OF_DAY, 0);
		calRef.set(Calendar.MINUTE, 0);
		calRef.set(Calendar.SECOND, 0);
		calRef.set(Calendar.MILLISECOND, 0);

		// Both calendars are truncated to midnight, so equal values mean the same day.
		return cal.compareTo(calRef) <= 0;
	}
	
	
	/**
	 * Null-safe equals
	 * @param object1 object to equal
	 * @param object2 object to equal
	 * @return true if equals
	 */
	public static boolean equals(final Object object1, final Object object2)
	{
		// The identity check also covers the case where both arguments are null.
		if (object1 == object2)
		{
			return true;
		}
		return ((object1 != null) && (object2 != null) && object1.equals(object2));
	}

	
	/**
	 * Compares two objects by their string representation
	 * @param object1 left object
	 * @param object2 right object
	 * @return true if object1 >= object2
	 */
	public static boolean biggerOrEqual(final Object object1, final Object object2)
	{
		// object1 must not be null. Otherwise the comparison is by toString text, not numerically,
		// so "1.10" vs "1.9" returns false because '1' sorts before '9'.
		if (object1.equals(object2))
		{
			return true;
		}
		return (object1.toString().compareTo(object2.toString()) > 0) || ((object1 != null) && (object2 != null) && object1.equals(object2));
	}
}
