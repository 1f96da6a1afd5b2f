/*
 * Relays upload broadcasts to one optional listener. onReceive handles the ACTION_ON_LIST_CHANGED
 * action itself and passes every other intent to the inherited onReceive. The overridden
 * onChangeStatus and onProgress forward their UploadInfo to the listener, and each callback is
 * dropped while no listener is set.
 */
package com.lanvilor.sdk.wrapper.upload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadStatusReceiver;

public class UploadStatusUpdateReceiver extends UploadStatusReceiver {
	
	public final static String ACTION_ON_LIST_CHANGED = "onListChanged";
	
	public interface IOnUploadListener {
		void onStatusChanged(UploadInfo info);
		void onProgress(UploadInfo info);
		void onListChanged();
	}

	private IOnUploadListener listener;
	
	public void setListener(IOnUploadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onChangeStatus(UploadInfo info) {
		if (this.listener != null)
			this.listener.onStatusChanged(info);
	}

	@Override
	protected void onProgress(UploadInfo info) {
		if (this.listener != null)
			this.listener.onProgress(info);
	}
	
	protected void onListChanged() {
		if (this.listener != null)
			this.listener.onListChanged();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_ON_LIST_CHANGED.equals(action))
			onListChanged();
		else
			super.onReceive(context, intent);
	}
	
	/**
	 * Registers the same instance under two filters. The single unregisterReceiver call in
	 * unregister removes both, so register and unregister are called in pairs with the same
	 * Context.
	 */
	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter("com.4sdk.upload.status"));
		context.registerReceiver(this, new IntentFilter(ACTION_ON_LIST_CHANGED));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

}
