/*
 * Builds an AT+WAKEY command from a password held since construction and judges the reply by
 * whether its text contains +ok. The password alone picks between an OPEN,NONE setting and a
 * WPA2PSK,AES one in getAT_WAKEY.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApPwdCommand extends CommandUDP{

	private String pwd;
	
	public SettingApPwdCommand(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public byte[] getCommand() {
		return getAT_WAKEY(pwd).getBytes();
	}

	@Override
	public Response resolveResponseData(long cmdcode, byte[] data) {
		 try {
	            // Any non-null reply, even an empty one, yields a ResultResp that is false unless
	            // +ok appears somewhere in the decoded text.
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
	 * An empty pwd gives AT+WAKEY=OPEN,NONE\r, while pwd abc gives AT+WAKEY=WPA2PSK,AES,abc\r; pwd
	 * must not be null.
	 */
	public String getAT_WAKEY(String pwd) {
		String value = new String();

		if (pwd.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WAKEY=OPEN,NONE");
			builder.append("\r");
			value = builder.toString();
		} else {
			StringBuilder builder = new StringBuilder ("AT+WAKEY=WPA2PSK,AES,");
			builder.append(pwd);
			builder.append("\r");
			value = builder.toString();
		}
		return value;
	}
}
