/*
 * Builds an AT+WSKEY command from a password held since construction and judges the reply by
 * whether its text contains +ok. The formatting is done by getAT_WSAKEY, whose output begins
 * AT+WSKEY= whatever the password.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaPwdCommand extends CommandUDP{

	private String pwd;
	
	public SettingStaPwdCommand(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public byte[] getCommand() {
		return getAT_WSAKEY(pwd).getBytes();
	}

	@Override
	public Response resolveResponseData(long cmdcode, byte[] data) {
		 try {
	            // A null reply returns null; any other reply yields a ResultResp that is true only
	            // when +ok occurs in its text.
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
	 * An empty pwd selects OPEN,NONE; any other value follows WPA2PSK,AES, so pwd abc gives
	 * AT+WSKEY=WPA2PSK,AES,abc\r. pwd must not be null.
	 */
	public String getAT_WSAKEY(String pwd) {
		String value = new String();

		if (pwd.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WSKEY=OPEN,NONE");
			builder.append("\r");
			value = builder.toString();
		} else {
			StringBuilder builder = new StringBuilder ("AT+WSKEY=WPA2PSK,AES,");
			builder.append(pwd);
			builder.append("\r");
			value = builder.toString();
		}
		return value;
	}
}
