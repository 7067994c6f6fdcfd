/*
 * Sends analytics events ("dots") to a log server over HTTP. Each event is an id plus a JSON
 * string, wrapped with a timestamp and route names. That entry is formatted into the per-device
 * user template, encrypted, and posted to a URL that carries a random log id. Posts are
 * asynchronous and retried on network failure, up to three attempts in total. dotStartGame records
 * the first launch once, counts launches and reports device info, while the other public methods
 * each report a single event.
 */
package com.zentetia.game;

import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerDot {
    private static String TAG = "FlowersTag ServerDot2";

    private static final String DOT = "dot";
    private static final String LOGW = "log/write";

    private static final String SECRET = "AES_SECRET_KEY16";//AES加密的密钥
    private static final String IV = "AES_INIT_VECTOR1";//AES加密的向量



    private static final String CENTER_SERVER = "https://log.game-server.example/v1";
    private DotUser dotUser;
    /**
     * Total attempts per post, the first included: sendCount 0, 1 and 2 are sent, and 3 stops.
     */
    private static final int MAX_SEND_COUNT = 3; //发送次数

    /**
     * Event ids written into the dot command; dotGameActivity takes the raw int, e.g.
     * Event_Game_Activity_1.getIndex(), which is 100003.
     */
    public enum EVENT {
        //1xxxxx
        Event_User_Init(100001), //100001 用户初“化”
        Event_Game_Load(100002), //100002 游戏启动
        Event_Game_Activity_1(100003), //100003 游戏界面1
        Event_Game_Activity_2(100004), //100004 游戏界面2
        Event_Game_Activity_3(100005), //100005 游戏界面3
        Event_Game_Activity_4(100006), //100006 游戏界面4
        Event_Game_Activity_5(100007), //100007 游戏界面5
        Event_Game_Activity_6(100008), //100008 游戏界面6
        Event_Game_Activity_7(100009), //100009 游戏界面7
        Event_Game_Activity_8(100010), //100010 游戏界面8
        Event_Game_Activity_9(100011), //100011 游戏界面9
        Event_Game_Device(100012), //100012 游戏设备信息上传
        Event_Game_LoadNativeError(100013), //100013 加载原生代码错误
        ;
        private int index;

        public int getIndex() {
            return index;
        }

        EVENT(int index) {
            this.index = index;
        }
    }

    /**
     * Builds the single instance on first use; its constructor reads version and device values
     * from GameVersion once, at that moment.
     */
    public static ServerDot getInstance(){
        if (serverDot== null){
            serverDot = new ServerDot();
        }
        return serverDot;
    }
    private static ServerDot serverDot = null;
    private ServerDot(){
        dotUser = new DotUser();
        dotUser.setAppVersion(GameVersion.getInstance().getAppVersion()+ "." + GameVersion.getInstance().getBuildVersion());
        dotUser.setOsVersion(GameVersion.getInstance().getDeviceVersion());
        dotUser.setDeviceModel(GameVersion.getInstance().getDeviceModel());
        dotUser.setDeviceId(GameVersion.getInstance().getDeviceId());

    }


    /**
     * Builds one keyed entry such as "123":["log/write","dot",100002,{"lcount":1,...}] when the
     * time is 123 ms. The data is inserted raw, so it must already be valid JSON. Each entry is
     * sent to a fresh URL with a new log id.
     */
    private void addDotCommand(int eventId, String data){
        long orderTime = System.currentTimeMillis();
        String valueCmd = "\"%d\":[\"%s\",\"%s\",%d,%s]";
        String dotCmd = String.format(valueCmd, orderTime, LOGW, DOT, eventId, data);
        String surl = getUrl();
        this.createBaseCommand(surl, dotCmd);
    }

    private void createBaseCommand(final String url, String dotCmd){
        Log.i(TAG, url);
        // The user's JSON string is used as the format pattern, with the command as its single
        // argument, so the command lands wherever that pattern places its placeholder.
        String postBody = String.format(dotUser.toJsonString(), dotCmd);
        // The encrypted text, not the plain JSON, is what gets posted.
        String data = GameVersion.AES128Encrpt(postBody, SECRET, IV);
        data.substring(64);

        post(url, data,0);
    }
    /**
     * Enqueues the request on OkHttp's own threads, so callers are not blocked. An IOException
     * retries with sendCount + 1. Any HTTP response, error codes included, ends the attempts and
     * is closed. An exception while building the request is only logged and is not retried.
     */
    public static void post(final String surl, final String data_post, final int sendCount){
        Log.i(TAG, data_post);
        if(sendCount >= MAX_SEND_COUNT){
            return;
        }
       Callback callback = new Callback() {

            @Override

            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Java dot return onFailure() e="+e);
                int nextSendCount = sendCount + 1;
                post(surl, data_post, nextSendCount);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "Java dot return onResponse()");
                response.close();

            }

        };

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            // A null media type sends the body without a Content-Type.
            RequestBody body = RequestBody.create(null, data_post.getBytes());
            Request request = new Request.Builder().url(surl).post(body).build();
            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), callback);
        }
        catch (Exception e){
            Log.i(TAG, "网路问题");
            e.printStackTrace();
        }
    }
    /**
     * Produces CENTER_SERVER?logId=<id>, with a new id for every event.
     */
    private String getUrl(){
        String randomString = getRandomString(32);
        return String.format("%s?logId=%s", CENTER_SERVER,randomString);

    }
    /**
     * For length 32 the loop runs 25 times (i = 1..25), each pass adding a random digit, uppercase
     * letter or lowercase letter; the last 6 digits of the current millisecond time are then
     * appended, giving 31 characters. Any length from 1 to 7 skips the loop and returns just the 6
     * digits.
     */
    private String getRandomString(int length){
        if (length <= 0){
            return "";
        }
        String result = "";
        for (int i = 1; i < length -6; i++) {
            int typeId = getRandomInt(1,4);
            switch (typeId){
                case 1:
                    int num = getRandomInt(0,10);
                    result += num;
                    break;
                case 2:
                    char c_upper = (char) getRandomInt(65, 91);
                    result += c_upper;
                    break;
                default:
                    char c_lower = (char) getRandomInt(97, 123); //97-122
                    result += c_lower;
                    break;
            }
        }
        String strMillTime = System.currentTimeMillis() + "";
        strMillTime = strMillTime.substring(strMillTime.length() - 6);

        result += strMillTime;
        return result;

    }

    /**
     * Returns a value from start to end - 1, since Math.random() stays below 1: (1,4) yields 1, 2
     * or 3.
     */
    public int getRandomInt(int start, int end){
        return start + (int)(Math.random()*(end-start));
    }

    //开始游戏时调用该方法，
    public void dotStartGame(){
        Log.i(TAG, "Java dot startGame");
        // The first-launch flag is set to 1 right after the thread starts, not after its send
        // finishes, so the init event is not attempted again on later calls even if that send
        // fails.
        if(DotData.getInstance().getInit() == 0){
            Log.i(TAG, "Java dot firstStartGame");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String oaid = GameVersion.getFacebookAttributionId();
                        Locale local = Locale.getDefault();
                        String localLanguage = local.toString();

                        //首次启动游戏
                        String values = String.format("{\"init\":%d, \"time\":%s," +
                                        "\"os_build\":\"%s\",\"os_device\":\"%s\",\"os_locale\":\"%s\",\"os_version\":\"%s\",\"os_aid\":\"%s\"}",
                                1,
                                System.currentTimeMillis(),
                                Build.ID,
                                Build.MODEL,
                                localLanguage,
                                Build.VERSION.RELEASE,
                                oaid);
                        addDotCommand(EVENT.Event_User_Init.getIndex(), values);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

            DotData.getInstance().setInit(1);
        }

        // The stored launch count is incremented before the send, so the value sent is the new
        // count.
        int loadCount = DotData.getInstance().getLoad() + 1;
        DotData.getInstance().setLoad(loadCount);
        String data = String.format("{\"lcount\":%d, \"time\":%s}", loadCount, System.currentTimeMillis());
        addDotCommand(EVENT.Event_Game_Load.getIndex(), data);
        dotGameDeviceInfo();
    }

    //传入枚举值
    public void dotGameActivity(int number){
        // The number is sent as the event id exactly as given, with no check against EVENT.
        String data = String.format("{\"time\":%s}", System.currentTimeMillis());
        Log.i(String.valueOf(number), "Java dot GameActivity");
        addDotCommand(number, data);
    }


    private void dotGameDeviceInfo(){

        //100012	游戏设备信息上传	{
        //   devModel: “”,//设备厂家型号
        //   osVersion:"",//手机系统版本
        //   networkClass:"",//网络类型 2G/3G/4G/5G
        // }， 	信息
        //手机厂家型号、系统版本、网络类型
        String phoneModel = dotUser.getDeviceModel();
        // The OS version here comes from getBuildSDK, not from the value stored in dotUser.
        String osVersion = GameVersion.getInstance().getBuildSDK();
        String netClass = GameVersion.getInstance().getNetworkClass();
        String data = String.format("{\"devModel\":\"%s\",\"osVersion\":\"%s\",\"networkClass\":\"%s\", \"time\":%s}",
                phoneModel,
                osVersion,
                netClass,
                System.currentTimeMillis());
        addDotCommand(EVENT.Event_Game_Device.getIndex(), data);

    }

    // 加载so库出错
    public void dotGameLoadNative(int errorCode){
        // errorCode is written as a JSON number under the key loadNative.
        String data = String.format("{\"loadNative\":%d, \"time\":%s}",errorCode, System.currentTimeMillis());
        addDotCommand(EVENT.Event_Game_LoadNativeError.getIndex(), data);
    }


}
