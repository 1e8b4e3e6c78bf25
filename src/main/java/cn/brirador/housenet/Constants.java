/*
 * Holds shared key strings and flags; IP and PORT are the preference keys AdMainActivity reads the
 * server address from.
 */
package cn.brirador.housenet;

public class Constants {
    public static String Advert_Date="Advert_Date";
    public static String LOGIN_User="Login_User";
    public static String LOGIN_Regist="Login_Regist";
    public static boolean isStart;
    public static final String IP="Ip";
    public static final String PORT="Port";
    public static class WX{
        public static String APPId="YOUR_WX_APP_ID";
    }
}
