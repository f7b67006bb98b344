/*
 * Runnable that calls checkGatewayUpdate on the activity held by the given GetGatewayCallback.
 */
package com.bravitor.ui.activity.gateway;

class GatewayDelayedRefreshTask implements Runnable {

	final GetGatewayCallback callback;
	
	GatewayDelayedRefreshTask(GetGatewayCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		callback.activity.checkGatewayUpdate();
	}
}
