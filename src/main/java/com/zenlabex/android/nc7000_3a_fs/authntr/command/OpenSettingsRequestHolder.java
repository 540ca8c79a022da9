/*
 * Holds the parsed open-settings command that the executor checks for extensions.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import com.zenlabex.android.nc7000_3a_fs.authntr.command2.OpenSettingsCommand;

public class OpenSettingsRequestHolder {
	public OpenSettingsCommand request;
}
