/*
 * Builds an AT+WMODE command carrying a mode string given at construction, and reads the reply as
 * success when its text contains +ok. The mode is passed through verbatim, with no set of allowed
 * values checked here.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingWifiModeCommand extends CommandUDP{

	private String mode;
	private boolean valid = false;
	
	public SettingWifiModeCommand(String mode) {
		// A null or empty mode leaves valid false, and getCommand then returns null instead of
		// building any bytes.
		if (TextUtils.isEmpty(mode)) {
			valid = false;
		} else {
			valid = true;
			this.mode = mode;
		}
	}

	@Override
	public byte[] getCommand() {
		if (!valid) {
			return null;
		}
		return getAT_WMODE(mode).getBytes();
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
	 * Example: mode m gives AT+WMODE=m\r.
	 */
	public String getAT_WMODE(String mode) {
		if (!mode.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WMODE=");
			builder.append(mode);
			builder.append("\r");
			return builder.toString();
		} else {
			return "";
		}
	}
}
