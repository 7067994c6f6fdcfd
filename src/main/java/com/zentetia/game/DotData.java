/*
 * Stores two ints, init and load, and a string, actions, in a JSON file named dotData.txt under
 * GameVersion's cache path, through a lazily created singleton. The constructor reads the file
 * once. Each setter updates its field and rewrites the whole file through save, which copies the
 * fields into the JSONObject parsed at startup and writes it back as UTF-8. Read, parse and write
 * failures are logged and otherwise ignored.
 */
package com.zentetia.game;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DotData {
    private static final String TAG = "DotData";
    private static final String fileName = "dotData.txt";
    /**
     * Directory prefix joined directly to fileName with no separator added, so it must end with a
     * separator for the file to land inside it.
     */
    private static String path = "";
    private static DotData dotData = null;

    private int init = 0;
    private int load = 0;
    private String actions = "";
    /**
     * Parsed file contents. save writes into this same object, so keys other than init, load and
     * actions are kept and written back. If the file held invalid JSON, this stays null and save
     * writes nothing.
     */
    private JSONObject jsonObject = null;

    private DotData() {
       // The cache path is read only here, so GameVersion must already provide it when getInstance
       // is first called.
       path = GameVersion.getInstance().getCachePath();
        if (path != ""){
            readFile();
        }
    }

    public static DotData getInstance() {
        if(dotData == null){
            dotData =  new DotData();
        }
        return dotData;
    }

    private void readFile() {
        String content = readTxtFromFile(path, fileName);
        Log.i(TAG, content);
        Log.i(TAG, "hahahha");

        if (content.isEmpty()) {
            // A missing or empty file becomes an empty object, so save still has a JSONObject to
            // fill.
            content = "{}";
        }

       try {
           jsonObject = new JSONObject(content);
       }catch (JSONException e){
           Log.i(TAG,"JsonObject 创建失败:" + e);
       }

        if(content != "{}"){
            initData(jsonObject);
        }
    }

    private void initData(JSONObject json) {
        if (json == null){
            return;
        }

        try {
            // Keys are read in order and the first missing one stops the rest: {"init":1} sets
            // init to 1, while load stays 0 and actions stays empty.
            init = json.getInt("init");
            load = json.getInt("load");
            actions = json.getString("actions");
        }catch (JSONException e){
            Log.i(TAG,"获取参数失败:" + e);
        }
    }

    private String readTxtFromFile(String path, String fileName){
        String str = "";
        String filePath = path + fileName;
        try{
            File target  = new File(filePath);
            // A missing file is created, with its parent directories, and read as empty.
            if(!target.exists()){  //判断文件是否已经存在
                //如果不存在文件，就生成这个文件
                target.getParentFile().mkdirs();
                target.createNewFile();
                return "";
            }

            // The whole file is read in one call and decoded as UTF-8; any exception leaves str
            // empty.
            RandomAccessFile file = new RandomAccessFile(target,"r");
            file.seek(0);
            // 读取一个文件总长度个的字节
            byte[] buffer = new byte[(int)file.length()];
            file.read(buffer);
            file.close();
            // 使用utf-8编码格式读取内容，与写入一致
            str = new String(buffer,"utf-8");
        }catch(Exception e){
            Log.e("TestFile","Error on read File:" + e);
        }
        return str;
    }

    private void writeTxtToFile(String content,String path, String fileName){
        // Creates the file before the existence check below, but without making parent
        // directories.
        makeFilePath(path, fileName);

        String strFilePath = path+fileName;
        try{
            File target  = new File(strFilePath);
            if(!target.exists()){  //判断文件是否已经存在
                //如果不存在文件，就生成这个文件
                target.getParentFile().mkdirs();
                target.createNewFile();}

            // "rwd" syncs each write to storage. The old content is cut off first.
            RandomAccessFile file = new RandomAccessFile(target,"rwd");
            file.setLength(0);
            file.seek(0);
            file.write(content.getBytes("utf-8"));
            file.close();
        }
        catch(Exception e){
            Log.e("TestFile","Error on write File:" + e);
        }
    }

    private File makeFilePath(String filePath, String fileName) {
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private void save(){

        if(jsonObject == null){
            return;
        }
        // Fields are copied in just before each write, so the file holds the latest values of all
        // three.
        setJsonValue(jsonObject, "init", init);
        setJsonValue(jsonObject, "load", load);
        setJsonValue(jsonObject, "actions", actions);
        
        if(path != ""){
            writeTxtToFile(jsonObject.toString(), path, fileName);
        }
    }

    private void setJsonValue(JSONObject json, String key, String value){
        try {
            json.put(key,value);
        }catch (JSONException e){
            Log.i(TAG,"获取参数失败:" + e);
        }
    }

    private void setJsonValue(JSONObject json, String key, int value){
        try {
            json.put(key,value);
        }catch (JSONException e){
            Log.i(TAG,"获取参数失败:" + e);
        }
    }

    public int getInit() {
        return init;
    }

    /**
     * Each setter rewrites the whole file right away, so setting several values costs one full
     * write each.
     */
    public void setInit(int init) {
        this.init = init;
        save();
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
        save();
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
        save();
    }
}
