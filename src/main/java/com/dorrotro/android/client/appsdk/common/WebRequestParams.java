/*
 * Carries per-request settings for a web request (an origin, TLS data and a policy-only flag)
 * through public fields and accessors. Static helpers load raw resource files as UTF-8 text and
 * join two scripts into one.
 */
package com.dorrotro.android.client.appsdk.common;

import android.content.Context;

import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class WebRequestParams
{
	public String origin = null;
	public String tlsData = null;
	public boolean checkPolicyOnly = false;

	public WebRequestParams(){}

	public boolean getCheckPolicyOnly()
	{
		return checkPolicyOnly;
	}

	public String getOrigin()
	{
		return this.origin;
	}

	public String getTlsData()
	{
		return this.tlsData;
	}

	public static String getFidoJS(Context context)
	{
		String js = null;
		String js1 = readRawFile(context, "mfacsdk");
		if (js1 != null) {
			js = js1 + "\n";
		}

		String js2 = readRawFile(context, "injectedfido");
		if (js2 != null) {
			// Only the first script gets a trailing newline; if either is absent the other is
			// returned alone, and null if both are.
			js = (js == null) ? js2 : js + js2;
		}

		return js;
	}

	public static String readRawFile(Context context, String name) {
		String jsText = null;
		InputStream rawJsFile = null;
		try {
			// Looks up the raw resource by its bare name in this app's own package.
			int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			rawJsFile = context.getResources().openRawResource(id);
			byte[] rawText = new byte[rawJsFile.available()];
			rawJsFile.read(rawText);
			jsText = new String(rawText, Charsets.utf8Charset);

		} catch (IOException ioe) {
			Logger.e("WebRequestParams", "Error reading " + name + " file", ioe);
		}
		finally {
			try {
				if (rawJsFile != null) {
					rawJsFile.close();
				}
			} catch (IOException ioe) {
					Logger.e("WebRequestParams", "Error reading " + name + " file", ioe);
					// a failed close discards the text read
					jsText = null;
			}
		}
		return jsText;
	}

	public void setCheckPolicyOnly(boolean value)
	{
		this.checkPolicyOnly = value;
	}

	public void setOrigin(String originValue){
		String t;

		int pos = originValue.indexOf('?');
		if (pos != -1)
			t = originValue.substring(0, pos);
		else
			t = originValue;

		pos = t.lastIndexOf('/');
		if (pos != -1)
			t = t.substring(0, pos+1);

		this.origin = t;
	}

	public void setTlsData(String aTlsData)
	{
		this.tlsData = aTlsData;
	}
}
