package app.webbridge.message;

import org.json.JSONObject;

/**
 * Bridge Message Data Class
 */
public class BridgeMessage {

    /**
     * Bridge Handler 명
     */
    public String handlerName;
    /**
     * Bridge Callback Id
     */
    public String callbackId;
    /**
     * 데이터
     */
    public JSONObject data;
    /**
     * 부가 데이터
     */
    public JSONObject extras;

    public BridgeMessage() {
        handlerName = "";
        callbackId = "";
    }

}
