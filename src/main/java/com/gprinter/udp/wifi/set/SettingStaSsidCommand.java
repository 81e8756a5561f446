/*
 * Builds an AT+WSSSID command carrying the SSID given at construction, and reads the reply as
 * success when its text contains +ok. A valid flag set in the constructor guards getCommand
 * against a null or empty SSID.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaSsidCommand extends CommandUDP{

	private String ssid;
	private boolean valid = false;
	
	public SettingStaSsidCommand(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			valid = false;
		} else {
			valid = true;
			this.ssid = ssid;
		}
	}

	@Override
	public byte[] getCommand() {
		// With valid false, null is returned instead of command bytes, so ssid, which is null
		// then, is never formatted.
		if (!valid) {
			return null;
		}
		return getAT_WSSSID(ssid).getBytes();
	}

	@Override
	public Response resolveResponseData(long cmdcode, byte[] data) {
		 try {
	            if (data != null) {
	            	String temp = new String(data);
	            	
	            	ResultResp resultResp = new ResultResp();
	            	if (temp.contains("+ok")) {
	                	resultResp.setResult(true);
	            	} else {
	                	resultResp.setResult(false);
	            	}
	            	return resultResp;
	            } else {
	            	return null;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	}

	/**
	 * Example: ssid Shop gives AT+WSSSID=Shop\r.
	 */
	public String getAT_WSSSID(String ssid) {
		if (!ssid.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WSSSID=");
			builder.append(ssid);
			builder.append("\r");
			return builder.toString();
		} else {
			return "";
		}
	}
}
