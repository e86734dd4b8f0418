package com.pellarex.qaplug.notifier;

import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.proxy.CommonProxy;

import java.io.IOException;

/**
 * This class overrides HttpConfigurable class and defines a custom prepareURL(String url) method.
 */
public class QAPlugHttpConfigurable extends HttpConfigurable
{
	@Override
	public void prepareURL (String url) throws IOException
	{
		// This only checks that the common proxy is installed; the url argument is not used.
		CommonProxy.isInstalledAssertion();
	}  
}
