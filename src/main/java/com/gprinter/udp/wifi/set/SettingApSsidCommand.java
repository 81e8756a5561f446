/*
 * Builds an AT+WAP command that puts the SSID between a fixed 11BGN field and a fixed CH1 field,
 * and reads the reply as success when it contains +ok. The constructor records in valid whether a
 * usable SSID was given, and getCommand checks that flag before formatting.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApSsidCommand extends CommandUDP{

	private String ssid;
	private boolean valid = false;
	
	public SettingApSsidCommand(String ssid) {
		// TextUtils.isEmpty is true for both null and an empty string, so in either case ssid
		// stays null and valid stays false.
		if (TextUtils.isEmpty(ssid)) {
			valid = false;
		} else {
			valid = true;
			this.ssid = ssid;
		}
	}

	@Override
	public byte[] getCommand() {
		// Without a usable SSID no bytes are built and null is returned instead of an empty array.
		if (!valid) {
			return null;
		}
		return getAT_WAP(ssid).getBytes();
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
	 * Example: ssid Shop gives AT+WAP=11BGN,Shop,CH1\r.
	 */
	public String getAT_WAP(String ssid) {
		if (!ssid.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WAP=11BGN,");
			builder.append(ssid);
			builder.append(",");
			builder.append("CH1");
			builder.append("\r");
			return builder.toString();
		} else {
			return "";
		}
	}
}
