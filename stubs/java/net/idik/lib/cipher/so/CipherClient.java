// Stand-in for the generated CipherClient: each member gives the value the settings file (or a "cipher.<member>" system property) gives it, else its own name.
package net.idik.lib.cipher.so;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Each member's value is looked up at run time: first a "cipher.<member>" system property, then
 * the settings file, which is read once and kept, then the member's own name. The library's
 * generated CipherClient instead returns values built into the app and reads no property or file.
 */
public final class CipherClient {
    private static Properties settings;

    /**
     * The setting under key: system property "cipher.<key>", else the settings file
     * (system property "cipher.settings", else stubs/cipher.properties), else def.
     */
    public static String setting(String key, String def) {
        String v = System.getProperty("cipher." + key);
        return v != null ? v : file().getProperty(key, def);
    }

    private static synchronized Properties file() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = new FileInputStream(System.getProperty("cipher.settings", "stubs/cipher.properties"))) {
                settings.load(in);
            } catch (IOException e) {
                // no file: every member gives its own name
            }
        }
        return settings;
    }

    private static String v(String name) {
        return setting(name, name);
    }

    public static String adtype() { return v("adtype"); }
    public static String adtypeold() { return v("adtypeold"); }
    public static String ans() { return v("ans"); }
    public static String app_name() { return v("app_name"); }
    public static String callid() { return v("callid"); }
    public static String cdate() { return v("cdate"); }
    public static String cturld() { return v("cturld"); }
    public static String cturlg() { return v("cturlg"); }
    public static String cuid() { return v("cuid"); }
    public static String cuimg() { return v("cuimg"); }
    public static String cuname() { return v("cuname"); }
    public static String flag_which() { return v("flag_which"); }
    public static String info_chat() { return v("info_chat"); }
    public static String info_qb() { return v("info_qb"); }
    public static String info_rtc() { return v("info_rtc"); }
    public static String init() { return v("init"); }
    public static String isvid() { return v("isvid"); }
    public static String ivcall() { return v("ivcall"); }
    public static String key_acck() { return v("key_acck"); }
    public static String key_appid() { return v("key_appid"); }
    public static String key_auth_key() { return v("key_auth_key"); }
    public static String key_auth_secret() { return v("key_auth_secret"); }
    public static String lclans() { return v("lclans"); }
    public static String lclofr() { return v("lclofr"); }
    public static String lclsetlcl() { return v("lclsetlcl"); }
    public static String lclsetlcldes() { return v("lclsetlcldes"); }
    public static String lpc() { return v("lpc"); }
    public static String lsr() { return v("lsr"); }
    public static String ncurld() { return v("ncurld"); }
    public static String ncurlg() { return v("ncurlg"); }
    public static String ocurld() { return v("ocurld"); }
    public static String ocurlg() { return v("ocurlg"); }
    public static String offraudio() { return v("offraudio"); }
    public static String offrvedio() { return v("offrvedio"); }
    public static String ofr() { return v("ofr"); }
    public static String onam() { return v("onam"); }
    public static String opuid() { return v("opuid"); }
    public static String picurl() { return v("picurl"); }
    public static String qu_account_key() { return v("qu_account_key"); }
    public static String qu_account_key_key() { return v("qu_account_key_key"); }
    public static String qu_app_id() { return v("qu_app_id"); }
    public static String qu_app_id_key() { return v("qu_app_id_key"); }
    public static String qu_authorization_key() { return v("qu_authorization_key"); }
    public static String qu_authorization_key_key() { return v("qu_authorization_key_key"); }
    public static String qu_authorization_secret() { return v("qu_authorization_secret"); }
    public static String qu_authorization_secret_key() { return v("qu_authorization_secret_key"); }
    public static String rfc() { return v("rfc"); }
    public static String rjc() { return v("rjc"); }
    public static String rtcjsn() { return v("rtcjsn"); }
    public static String ru2() { return v("ru2"); }
    public static String sdp() { return v("sdp"); }
    public static String sdpind() { return v("sdpind"); }
    public static String sdpmd() { return v("sdpmd"); }
    public static String typ() { return v("typ"); }
    public static String up_info() { return v("up_info"); }
    public static String wpwd() { return v("wpwd"); }
    public static String wsturi() { return v("wsturi"); }
    public static String wturi() { return v("wturi"); }
    public static String wun() { return v("wun"); }
}
