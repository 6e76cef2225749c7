/*
 * A single shared object that script calls use for push messages and for a local message store.
 * The network methods build a JSON request with funcId, platform "2" and the token from MsgUtil,
 * then hand it to MsgUtil.pulish with a ChannelResultProcessor. When the result completes, the
 * UTF-8 reply is parsed: a false "success" sends errCode and errMsg to the shared ProgressListener
 * and fires the "<id>onFailure" event, otherwise "<id>onSuccess" fires. The local methods open a
 * DBAdapter per call, run one query or change, close it, and return text: a JSON array of rows, or
 * a count as decimal text. getNewMessageList also saves the reply's maxSeqId and records through
 * MsgUtil, and the next request sends that saved seqId.
 */
package com.peldelia.emp.client.core.component.msg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.List;

public class MsgModel extends AbilityNativeModel {
    
    private static final long serialVersionUID = 1L;

    /**
     * The constructor is private, so this is the only instance and every script call shares its
     * listener.
     */
    public static final MsgModel instance = new MsgModel();
    /**
     * Shared by all requests, so failures from any of them are pushed to this same listener.
     */
    private ProgressListener listener = new ProgressListener();//错误回调
    
    private MsgModel() {
        
    }

    /**
     * The "id" field prefixes the event names, so an id of "m1" fires "m1onSuccess" or
     * "m1onFailure" when the reply arrives.
     */
    public void getNewMessageList(JSONObject data, final BaseActivity context) throws Throwable {
        final String id = data.getString("id");
        Log.d("msginfo", "JS获取最新消息列表");
        ChannelResultProcessor senMsg = new ChannelResultProcessor(listener) {

            @Override
            public void callbackChannelResult() throws Exception {
                // A result that is not completed is ignored, and no event reaches the script for
                // this id.
                if (result.isCompleted()) {
                    JSONObject resultMsg = JSONObject.parseObject(result.getDataString("UTF8"));
                    // 返回成功或者失败
                    if (!JsonUtil.getBoolean(resultMsg, "success")) {
                        listener.pushFailure(JsonUtil.getJsonString(resultMsg, "errCode"), JsonUtil
                                .getJsonString(resultMsg, "errMsg"), null);
                        EventManager.callBack(context, id + "onFailure", JsonUtil
                                .getJsonString(resultMsg, "errCode"), JsonUtil.getJsonString(resultMsg, "errMsg"));
                        Log.d("msginfo", "JS获取最新消息列表失败:" + MsgUtil.getTokenId(context));
                    } else {
                        // 更新数据库
                        Log.d("msginfo", "JS请求得到总数：" + JsonUtil.getString(resultMsg, "total"));
                        String maxId = resultMsg.getString("maxSeqId");
                        Log.d("msginfo", "JS请求得到MaxSeqId:" + maxId);
                        MsgUtil.setSeqId(maxId);
                        String msg = resultMsg.getString("record");
                        // The raw "record" string is stored locally, and the same string is passed
                        // on to the script.
                        MsgUtil.insertMsg(msg, context);

                        Log.d("msginfo", "JS获取最新消息列表成功:" + MsgUtil.getTokenId(context));

                        EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(msg));

                    }
                }
            }
        };
        Log.d("msginfo", "本地最大ID：" + MsgUtil.getSeqId());
        JSONObject json = new JSONObject();
        json.put("funcId", "getNewMessageList");
        json.put("platform", "2");
        json.put("tokenId", MsgUtil.getTokenId(context));
        // seqId is read when the request is built, so it reflects the last successful reply before
        // this call.
        json.put("seqId", MsgUtil.getSeqId());

        MsgUtil.pulish(json, senMsg, context);

    }

    /**
     * Registers this device's token for push; on success the whole reply object is passed back to
     * the script as text.
     */
    public void register(JSONObject data, final BaseActivity context) throws Throwable {
        final String id = data.getString("id");
        ChannelResultProcessor senMsg = new ChannelResultProcessor(listener) {

            @Override
            public void callbackChannelResult() throws Exception {
                if (result.isCompleted()) {
                    JSONObject resultMsg = JSONObject.parseObject(result.getDataString("UTF8"));
                    // 返回成功或者失败
                    if (!JsonUtil.getBoolean(resultMsg, "success")) {
                        listener.pushFailure(JsonUtil.getJsonString(resultMsg, "errCode"), JsonUtil
                                .getJsonString(resultMsg, "errMsg"), null);
                        EventManager.callBack(context, id + "onFailure", JsonUtil
                                .getJsonString(resultMsg, "errCode"), JsonUtil.getJsonString(resultMsg, "errMsg"));
                        Log.d("msginfo", "注册消息推送失败:" + MsgUtil.getTokenId(context));
                    } else {

                        Log.d("msginfo", "注册消息推送成功:" + MsgUtil.getTokenId(context));
                        EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(resultMsg
                                .toString()));

                    }
                }
            }
        };

        JSONObject json = new JSONObject();
        json.put("funcId", "register");
        json.put("platform", "2");
        json.put("tokenId", MsgUtil.getTokenId(context));
        Log.d("msginfo", "注册消息推送，tokenId:" + MsgUtil.getTokenId(context));
        MsgUtil.pulish(json, senMsg, context);
    }

    /**
     * Needs "id" and "topic" in data; success hands the full reply text to "<id>onSuccess".
     */
    public void subscribe(JSONObject data, final BaseActivity context) throws Throwable {
        final String id = data.getString("id");
        final String topic = data.getString("topic");
        Log.d("msginfo", "订阅主题：topic:" + topic);
        ChannelResultProcessor senMsg = new ChannelResultProcessor(listener) {

            @Override
            public void callbackChannelResult() throws Exception {
                if (result.isCompleted()) {
                    JSONObject resultMsg = JSONObject.parseObject(result.getDataString("UTF8"));
                    // 返回成功或者失败
                    if (!JsonUtil.getBoolean(resultMsg, "success")) {
                        listener.pushFailure(JsonUtil.getJsonString(resultMsg, "errCode"), JsonUtil
                                .getJsonString(resultMsg, "errMsg"), null);
                        EventManager.callBack(context, id + "onFailure", JsonUtil
                                .getJsonString(resultMsg, "errCode"), JsonUtil.getJsonString(resultMsg, "errMsg"));
                        Log.d("msginfo", "订阅主题失败:" + MsgUtil.getTokenId(context));
                    } else {

                        Log.d("msginfo", "订阅主题成功:" + MsgUtil.getTokenId(context));
                        EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(resultMsg
                                .toString()));

                    }
                }
            }
        };

        // A missing or empty topic sends nothing, so neither "<id>onSuccess" nor "<id>onFailure"
        // is ever fired for that call.
        if (topic != null && !"".equals(topic)) {
            JSONObject json = new JSONObject();
            json.put("funcId", "subscribe");
            json.put("platform", "2");
            json.put("tokenId", MsgUtil.getTokenId(context));
            json.put("topic", topic);
            MsgUtil.pulish(json, senMsg, context);
        }
    }

    /**
     * Mirrors subscribe with funcId "unSubscribe"; needs "id" and "topic" in data.
     */
    public void unSubscribe(JSONObject data, final BaseActivity context) throws Throwable {
        final String id = data.getString("id");
        final String topic = data.getString("topic");
        Log.d("msginfo", "退订主题：topic:" + topic);
        ChannelResultProcessor senMsg = new ChannelResultProcessor(listener) {

            @Override
            public void callbackChannelResult() throws Exception {
                if (result.isCompleted()) {
                    JSONObject resultMsg = JSONObject.parseObject(result.getDataString("UTF8"));
                    // 返回成功或者失败
                    if (!JsonUtil.getBoolean(resultMsg, "success")) {
                        listener.pushFailure(JsonUtil.getJsonString(resultMsg, "errCode"), JsonUtil
                                .getJsonString(resultMsg, "errMsg"), null);
                        EventManager.callBack(context, id + "onFailure", JsonUtil
                                .getJsonString(resultMsg, "errCode"), JsonUtil.getJsonString(resultMsg, "errMsg"));
                        Log.d("msginfo", "退订主题失败:" + MsgUtil.getTokenId(context));
                    } else {

                        Log.d("msginfo", "退订主题成功:" + MsgUtil.getTokenId(context));
                        EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(resultMsg
                                .toString()));

                    }
                }
            }
        };

        // Same guard as subscribe: a missing or empty topic means no request and no event.
        if (topic != null && !"".equals(topic)) {
            JSONObject json = new JSONObject();
            json.put("funcId", "unSubscribe");
            json.put("platform", "2");
            json.put("tokenId", MsgUtil.getTokenId(context));
            json.put("topic", topic);
            MsgUtil.pulish(json, senMsg, context);
        }
    }

    /**
     * Unlike unSubscribe it takes no topic, so the request is always sent.
     */
    public void unSubscribeAll(JSONObject data, final BaseActivity context) throws Throwable {
        final String id = data.getString("id");
        Log.d("msginfo", "退订所有主题");
        ChannelResultProcessor senMsg = new ChannelResultProcessor(listener) {

            @Override
            public void callbackChannelResult() throws Exception {
                if (result.isCompleted()) {
                    JSONObject resultMsg = JSONObject.parseObject(result.getDataString("UTF8"));
                    // 返回成功或者失败
                    if (!JsonUtil.getBoolean(resultMsg, "success")) {
                        listener.pushFailure(JsonUtil.getJsonString(resultMsg, "errCode"), JsonUtil
                                .getJsonString(resultMsg, "errMsg"), null);
                        EventManager.callBack(context, id + "onFailure", JsonUtil
                                .getJsonString(resultMsg, "errCode"), JsonUtil.getJsonString(resultMsg, "errMsg"));
                        Log.d("msginfo", "退订所有主题失败:" + MsgUtil.getTokenId(context));
                    } else {

                        Log.d("msginfo", "退订所有主题成功:" + MsgUtil.getTokenId(context));
                        EventManager.callBack(context, id + "onSuccess", EventManager.getArgs(resultMsg
                                .toString()));

                    }
                }
            }
        };

        JSONObject json = new JSONObject();
        json.put("funcId", "unSubscribeAll");
        json.put("platform", "2");
        json.put("tokenId", MsgUtil.getTokenId(context));

        MsgUtil.pulish(json, senMsg, context);
    }

    // 开启服务
    public void startPushMsg(BaseActivity context) {

    }

    // 停止服务
    public void stopPushMsg(BaseActivity context) {

    }

    /**
     * Reads the message key from the "seqId" field, the same one queryBySeqId matches against the
     * msgId column.
     */
    public String deleteMsg(JSONObject data, BaseActivity context) {// 删除一条消息

        String msgId = data.getString("seqId");
        Log.d("msginfo", "删除消息" + msgId);
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        long result = adapter.deleteOneData(msgId);
        adapter.close();
        // Returns whatever deleteOneData reports, as decimal text.
        return "" + result;
    }

    /**
     * Returns "" when the adapter yields null and "[]" when it yields an empty list, so callers
     * can tell the two cases apart.
     */
    public String queryAllMsg(BaseActivity context) {
        Log.d("msginfo", "查询所有消息并返回");
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        // "asc" is passed straight to getAllData together with a null second argument.
        List<MsgInfo> list = adapter.getAllData("asc", null);
        adapter.close();
        String msg = "";
        if (list != null) {
            JSONArray array = new JSONArray();
            for (MsgInfo info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();
        }
        return msg;
    }

    public String queryByType(JSONObject data, BaseActivity context) {
        String type = data.getString("type");
        Log.d("msginfo", "根据消息类型 查找 查找:" + type);
        // The ? placeholders are filled in order from wherearge, so the type value is passed
        // separately from the clause text.
        String where = "type=?";
        String[] wherearge = { type };
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        List<MsgInfo> list = adapter.getData(where, wherearge, null, null);
        adapter.close();

        // Same result shape as queryAllMsg: "" for a null list, a JSON array string otherwise.
        String msg = "";
        if (list != null) {
            JSONArray array = new JSONArray();
            for (MsgInfo info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();

        }
        return msg;
    }

    /**
     * Needs both "type" and "seqId" in data; both are passed as strings.
     */
    public String queryByTypeUpSeqId(JSONObject data, BaseActivity context) {
        String type = data.getString("type");
        String seqId = data.getString("seqId");
        Log.d("msginfo", "根据消息类型 查找 大于给定序号:" + seqId);
        // The comparison is strict, so the row whose msgId equals seqId is not included.
        String where = "type=? and msgId > ?";
        String[] wherearge = { type, seqId };
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        List<MsgInfo> list = adapter.getData(where, wherearge, null, null);
        adapter.close();

        String msg = "";
        if (list != null) {
            JSONArray array = new JSONArray();
            for (MsgInfo info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();

        }
        return msg;
    }

    /**
     * Counterpart of queryByTypeUpSeqId with the comparison reversed.
     */
    public String queryByTypeLowerSeqId(JSONObject data, BaseActivity context) {
        String type = data.getString("type");
        String seqId = data.getString("seqId");
        Log.d("msginfo", "根据消息类型 查找 小于给定序号:" + seqId);
        // Strictly less than, so the row at seqId itself is again left out.
        String where = "type=? and msgId < ?";
        String[] wherearge = { type, seqId };
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        List<MsgInfo> list = adapter.getData(where, wherearge, null, null);
        adapter.close();

        String msg = "";
        if (list != null) {
            JSONArray array = new JSONArray();
            for (MsgInfo info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();

        }
        return msg;
    }

    /**
     * Looks up by msgId using the "seqId" field; the result is still a JSON array, usually with
     * one row or none.
     */
    public String queryBySeqId(JSONObject data, BaseActivity context) {
        String msgId = data.getString("seqId");
        Log.d("msginfo", "根据消息序列号查询消息记录:" + msgId);
        String where = "msgId=?";
        String[] wherearge = { msgId };
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        List<MsgInfo> list = adapter.getData(where, wherearge, null, null);
        adapter.close();

        String msg = "";
        if (list != null) {
            JSONArray array = new JSONArray();
            for (MsgInfo info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();

        }
        return msg;
    }

    public String findAllMsgConfig(JSONObject data, BaseActivity context) {
        Log.d("msginfo", "查询所有消息配置并返回");
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        // Only configs for the given appId are fetched.
        List<MsgConfig> list = adapter.getAllConfig(data.getString("appId"));
        adapter.close();
        String msg = "";
        if (list != null) {
            Log.d("msginfo", "查到的消息:" + list.toString());
            JSONArray array = new JSONArray();
            for (MsgConfig info : list) {
                array.add(JsonUtil.toJSON(info));
            }
            msg = array.toString();
            Log.d("msginfo", "返回的消息:" + data);
        }
        return msg;
    }

    /**
     * The existing-config lookup uses msgType alone; the returned text is the value of the last
     * insertConfig call in either branch.
     */
    public String insertMsgConfg(JSONObject data, BaseActivity context) {

        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        MsgConfig info = adapter.getOneConfig(data.getString("msgType"));
        long result = 0;
        String notiType = data.getString("notifyType");
        // A missing or empty notifyType falls back to "2" before either branch builds the record.
        if (notiType == null || "".equals(notiType)) {
            notiType = "2";
        }
        // When no config exists for this msgType, a new record is built from appId, url, msgType,
        // notifyType and audio and inserted once.
        if (info == null) {// 不存在插入
            Log.d("msginfo", "插入消息" + data.toJSONString());
            MsgConfig cInfo = new MsgConfig();
            cInfo.setAppId(data.getString("appId"));
            cInfo.setUrl(data.getString("url"));
            cInfo.setMsgType(data.getString("msgType"));
            cInfo.setNotifyType(notiType);
            cInfo.setAudio(data.getString("audio"));
            result = adapter.insertConfig(cInfo);
        } else {// 存在 替换旧记录
            Log.d("msginfo", "删除记录:" + info.toString() + ",新记录：" + data.toJSONString());
            MsgConfig cInfo = new MsgConfig();
            cInfo.setAppId(data.getString("appId"));
            cInfo.setUrl(data.getString("url"));
            cInfo.setMsgType(data.getString("msgType"));
            cInfo.setNotifyType(notiType);
            cInfo.setAudio(data.getString("audio"));
            adapter.insertConfig(cInfo);
            adapter.deleteMsgConfigData(cInfo.getAppId(), cInfo.getMsgType());
            result = adapter.insertConfig(cInfo);
        }

        adapter.close();
        return "" + result;
    }

    public String deleteOneMsgConfig(JSONObject data, BaseActivity context) {// 删除消息配置
        DBAdapter adapter = new DBAdapter(context);
        adapter.open();
        // 删除配置
        long result = adapter.deleteMsgConfigData(data.getString("appId"), data.getString("msgType"));
        adapter.close();
        // A result of 0 is logged as an error and any other value as success; either way it is
        // returned as decimal text.
        if (result == 0) {
            Log.e("msginfo", "删除消息失败:" + data.toJSONString());
        } else {
            Log.d("msginfo", "删除消息成功:" + result + "," + data.toJSONString());
        }
        return "" + result;
    }

}
