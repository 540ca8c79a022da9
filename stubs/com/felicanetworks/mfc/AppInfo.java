// Stand-in for com.felicanetworks.mfc.AppInfo (Mobile FeliCa client): the application holding the chip.
package com.felicanetworks.mfc;

public class AppInfo {
}
