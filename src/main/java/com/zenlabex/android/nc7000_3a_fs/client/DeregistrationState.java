/*
 * Mutable state shared by every step and callback of one deregistration. It holds the caller's
 * objects, the parsed request, the authenticator info, the loop position, and the collected
 * replies.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSCallback;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.DeregistrationRequest;

import java.util.List;

final class DeregistrationState {
	protected FSClientImpl client;
	protected String appId;
	protected FSParameter parameter;
	protected FSCallback callback;
	protected DeregistrationRequest request;
	GetInfoOut info;
	/**
	 * index is the next request entry to process, and the loop ends when it reaches total.
	 * responses gains one ASMResponse per processed entry.
	 */
	int index;
	int total;
	List<ASMResponse> responses;
}
