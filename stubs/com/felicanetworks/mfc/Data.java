// Stand-in for com.felicanetworks.mfc.Data (Mobile FeliCa client): the data of one block read.
package com.felicanetworks.mfc;

public class Data {
}
