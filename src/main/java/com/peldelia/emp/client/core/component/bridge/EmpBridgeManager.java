/*
 * Maps a bridge id from the page to a bridge object. Five ids are cached in the static bridges map
 * on first request and rebound to the caller's activity later. broadcastBridge, serverBridge and
 * the contacts, share, wxPayshare, wxOAuth and aliPay ids get a fresh instance on every call, and
 * any other id returns null.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;

import java.util.HashMap;

public class EmpBridgeManager {
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	public static BaseBridge getBridge(BaseActivity context, String beanId) {
		BaseBridge bb = bridges.get(beanId);
		// These two ids are checked before the cache, so a cached entry under them would be
		// ignored.
		if("broadcastBridge".equals(beanId)){
			bb = new BroadcastBridge(context);
		}else if("serverBridge".equals(beanId)){
			bb = new ServerBridge(context);
		}else  if (bb == null) {
			if ("pageBridge".equals(beanId)) {
				bb = new PageBridge(context);
				bridges.put(beanId, bb);
			}
			if ("baseCapacityBridge".equals(beanId)) {
				bb = new BaseCapacityBridge(context);
				bb.setContext(context);
				bridges.put(beanId, bb);
			}
			if ("donwFileBridge".equals(beanId)) {
				bb = new DonwFileBridge(context);
				bridges.put(beanId, bb);
			}
			if ("globalDataBridge".equals(beanId)) {
				bb = new GlobalDataBridge(context);
				bridges.put(beanId, bb);
			}
			if ("empFileBridge".equals(beanId)) {
				bb = new EmpFileBridge(context);
				bridges.put(beanId, bb);
			}
			if ("contactsBridge".equals(beanId)) {
				bb = new ContactsBridge(context);
			}else if ("shareBridge".equals(beanId)) {
				bb = new ShareBridge(context);
			}else if("wxPayshareBridge".equals(beanId)){
				bb =  new WXPayBridge(context);
			}else if("wxOAuthBridge".equals(beanId)){
				bb = new WXOAuthBridge(context);
			}else if("aliPayBridge".equals(beanId)){
				bb = new ALIPayBridge(context);
			}

		} else {
			// A cached bridge may have been made for an earlier activity, so it is pointed at the
			// current one before being returned.
			bb.setContext(context);
		}
		return bb;
	}
}
