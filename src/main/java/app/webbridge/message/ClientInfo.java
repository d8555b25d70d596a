package app.webbridge.message;

/**
 * 클라이언트 정보 데이터 클래스
 */
public class ClientInfo {

    /**
     * 클라이언트 앱 Id
     */
    public String appId;
    /**
     * 클라이언트 단말 Id
     */
    public String deviceId;
    /**
     * 클라이언트 OS 버전
     */
    public String osVersion;
    /**
     * 클라이언트 언어 Locale
     */
    public String locale;

    public ClientInfo() {
    }

}
