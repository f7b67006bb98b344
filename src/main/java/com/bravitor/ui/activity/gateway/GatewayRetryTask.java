/*
 * Runnable that reloads gateway data by calling loadGatewayInfo on the given activity.
 */
package com.bravitor.ui.activity.gateway;

class GatewayRetryTask implements Runnable {

	final MyGatewayActivity activity;
	
	GatewayRetryTask(MyGatewayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadGatewayInfo();
	}
}
