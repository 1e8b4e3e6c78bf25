/*
 * Lazily created singleton around OkHttpHelper that fetches version, advert and config JSON from
 * fixed endpoints and checks a configured server. Each method returns its result directly from
 * okHttpGet, so the caller waits for the response. Parse failures are logged and turn into null,
 * an empty list or a partly filled list rather than exceptions.
 */
package cn.brirador.housenet;

import allen.frame.entry.Type;
import allen.frame.tools.Logger;
import allen.frame.tools.OkHttpHelper;
import allen.frame.tools.StringUtils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataHelper {
    private static AppDataHelper helper;
    private OkHttpHelper ok;

    private AppDataHelper() {
        ok = OkHttpHelper.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppDataHelper init() {
        if (helper == null) {
            helper = new AppDataHelper();
        }
        return helper;
    }

    /**
     * Returns a map with version, url and info keys, or null when the body is empty or a field is
     * missing. Example: aver "2.1" gives info "最新版本2.1".
     */
    public HashMap<String, String> getAppMation() {
        HashMap<String, String> data = new HashMap<>();
        String result = ok.okHttpGet("http://api.example/interface.php/home/api/versvr");
        if (StringUtils.notEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String version=json.getString("aver");
                data.put("version",version);
                data.put("url", json.getString("aurl"));
                data.put("info", "最新版本" + version);
                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Returns the raw body of ip:port/checkonline.asp unparsed; callers decide what it means.
     */
    public String getNewServerResult(String ip,String port) {
        String result = ok.okHttpGet(ip+":"+port + "/checkonline.asp");
        Logger.http("检查配置:",result);
        return result;
    }

    /**
     * olddate must be non-null. If the server date equals olddate the list comes back empty and no
     * message is sent. Otherwise each advert becomes a Type (img into name, url into remark) and
     * message 10 carries the new date. Example: olddate "a", server date "b" with two adverts
     * gives two entries and a message holding "b".
     */
    public ArrayList<Type> getAdvert(Handler handler,String olddate) {
        ArrayList<Type> list = new ArrayList<>();
        String result = ok.okHttpGet("http://api.example/interface.php/home/api/advertsvr");
        Logger.http("data", result);
        if (StringUtils.notEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String date = obj.getString("date");
                if(olddate.equals(date)){
                    return list;
                }
                JSONArray array = obj.getJSONArray("advert");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Type type = new Type();
                    type.setName(jsonObject.getString("img"));
                    type.setRemark(jsonObject.getString("url"));
                    list.add(type);
                }
                // Sent only after the whole array parsed, so the caller gets a new date only for a
                // complete list; an error midway returns the entries read so far with no message.
                Message msg=new Message();
                msg.what=10;
                msg.obj=date;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Maps title to name, url to pname, parameter to type and ico to remark; an empty body gives
     * an empty list and an error midway keeps the entries already added.
     */
    public List<Type> getSetting() {
        List<Type> list = new ArrayList<>();
        String result = ok.okHttpGet("http://api.example/interface.php/home/api/configsvr");
        Logger.http("data", result);
        if (StringUtils.notEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("config");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Type type = new Type();
                    type.setName(jsonObject.getString("title"));
                    type.setPname(jsonObject.getString("url"));
                    type.setType(jsonObject.getString("parameter"));
                    type.setRemark(jsonObject.getString("ico"));
                    list.add(type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


}
