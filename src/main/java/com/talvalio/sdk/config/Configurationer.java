/*
 * Loads the SDK's JSON settings once from the class path and answers typed lookups over them.
 * getInstance parses the whole file on first use and caches the result. getChannelConf wraps the
 * nested "channel" object in a second instance, so both instances rest on the same single load. A
 * missing or unparsable file throws IllegalStateException on that first call instead of giving
 * empty settings.
 */
package com.talvalio.sdk.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings, read from talvalio_sdk.json on the class path, so they load without a
 * Context. getChannelConf() holds its "channel" part, the plug-in's own settings.
 */
public final class Configurationer {
    public static final String CONFIG_FILE = "talvalio_sdk.json";
    private static Configurationer instance;
    /**
     * Built from the root instance's conf; optJSONObject gives null when "channel" is absent or
     * not an object, and that null becomes this instance's conf.
     */
    private static Configurationer channelConf;
    private final JSONObject conf;

    private Configurationer(JSONObject conf) {
        this.conf = conf;
    }

    public static synchronized Configurationer getInstance() {
        if (instance == null) {
            instance = new Configurationer(load());
        }
        return instance;
    }

    public static synchronized Configurationer getChannelConf() {
        if (channelConf == null) {
            channelConf = new Configurationer(getInstance().conf.optJSONObject("channel"));
        }
        return channelConf;
    }

    private static JSONObject load() {
        InputStream in = Configurationer.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            throw new IllegalStateException(CONFIG_FILE + " is missing from the class path");
        }
        StringBuilder result = new StringBuilder();
        try {
            // Lines are joined without their line breaks, which parsing tolerates because breaks
            // between JSON tokens are only whitespace.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
            return new JSONObject(result.toString());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    /**
     * Throws JSONException when the key is missing.
     */
    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }

    public String getGame_appid() {
        // optString gives an empty string for a missing key instead of throwing, unlike getValue;
        // the other string getters behave the same.
        return conf.optString("game_appid");
    }

    public String getSdkchannel() {
        return conf.optString("sdk_channel");
    }

    public String getChannel_id() {
        return conf.optString("channel_id");
    }

    public String getPackage_id() {
        return conf.optString("package_id");
    }

    public String getSdkVersion() {
        return conf.optString("sdk_version");
    }

    public boolean isDebug() {
        // A missing key reads as false, so debug mode is off unless the file turns it on.
        return conf.optBoolean("debug");
    }
}
