package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.BroadcastBridge;
import com.peldelia.emp.client.core.nativeAbility.ContactsBridge;

import java.util.HashMap;

public class EmpBridgeManager {
	public static HashMap<String, BaseBridge> bridges = new HashMap<String, BaseBridge>();

	public static BaseBridge getBridge(BaseActivity context, String className) {
		BaseBridge bb = bridges.get(className);
		if("broadcastBridge".equals(className)){
			bb = new BroadcastBridge(context);
		}else if("serverBridge".equals(className)){
			bb = new ServerBridge(context);
		}else  if (bb == null) {
			if ("pageBridge".equals(className)) {
				bb = new PageBridge(context);
				bridges.put(className, bb);
			}
			if ("baseCapacityBridge".equals(className)) {
				bb = new BaseCapacityBridge(context);
				bb.setContext(context);
				bridges.put(className, bb);
			}
			if ("donwFileBridge".equals(className)) {
				bb = new DonwFileBridge(context);
				bridges.put(className, bb);
			}
			if ("globalDataBridge".equals(className)) {
				bb = new GlobalDataBridge(context);
				bridges.put(className, bb);
			}
			if ("empFileBridge".equals(className)) {
				bb = new EmpFileBridge(context);
				bridges.put(className, bb);
			}
			if ("contactsBridge".equals(className)) {
				bb = new ContactsBridge(context);
			}else if ("shareBridge".equals(className)) {
				bb = new ShareBridge(context);
			}else if("wxPayshareBridge".equals(className)){
				bb =  new WXPayBridge(context);
			}else if("wxOAuthBridge".equals(className)){
				bb = new WXOAuthBridge(context);
			}else if("aliPayBridge".equals(className)){
				bb = new ALIPayBridge(context);
			}

		} else {
			bb.setContext(context);
		}
		return bb;
	}
}
