/*
 * Gates entry to the game behind a one-time agreement prompt. checkEnterGame reads a flag from the
 * "conf" shared preferences. If the flag is set, it calls jumpMain; otherwise it shows an
 * FXAlertDialog whose text links to four documents, each opened in ChannelActivity under a "url"
 * extra. Agreeing stores the flag and calls jumpMain, while declining shows a second dialog that
 * either returns to the first prompt or finishes the activity. jumpMain does nothing here, so a
 * subclass overrides it to say where the game starts.
 */
package com.jw.sdk.kuangbao_all;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

abstract public  class FirstActivityBase extends Activity {

	private AlertDialog dialog;

    /**
     * Addresses of the four documents linked from both dialogs, handed unchanged to
     * ChannelActivity.
     */
    final private String children_url = "http://docs.example/children.html?channel=0&game=2";//儿童隐私保护指南
    final private String privacy_url = "http://docs.example/Privacy.html?channel=0&game=2";//隐私权政策
    final private String user_url = "http://docs.example/register.html?channel=0&game=2";//游戏用户协议
    final private String channel_url = "http://docs.example/privacy_SDK.html";//渠道协议

    /**
     * Preference file and key shared by the read in checkHasAgreeEnter and the write in the agree
     * callback; renaming either makes earlier agreements invisible.
     */
    public static String FILE_CONF_NAME = "conf";
    public static String GAME_SIGN = "ProtectionAgreement";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    /**
     * A missing key falls back to "0", so a fresh install reads false; any stored value other than
     * "0" counts as agreed, such as the "1" written on agreement.
     */
    public Boolean checkHasAgreeEnter() {
        SharedPreferences sp = getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE);
        String agreeProtection = sp.getString(GAME_SIGN, "0");
        if (agreeProtection.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Call from the UI thread, since the not-agreed branch creates and shows a dialog.
     */
    public  void checkEnterGame() {

        if (checkHasAgreeEnter()) {
            jumpMain();
        } else {
            showDialogTipUserProtectionAgreement();
        }
    }

    private void showDialogTipUserProtectionAgreement() {

        // The link ranges below are fixed character offsets into this string resource. Editing the
        // text or a translation moves the words under the spans, and an offset past the string's
        // length makes setSpan throw.
        String contentText = getString(R.string.protection_view_text);
        SpannableString contentSps = new SpannableString(contentText);

        contentSps.setSpan(new ForegroundColorSpan(Color.BLACK), 0, contentText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The user-agreement link covers characters 97 to 104 (end exclusive), eight characters.
        // The next range starts at 106, leaving one separator character at 105.
        int userStart = 97;
        int userEnd = 105;
        // Each link pairs a ClickableSpan, which opens ChannelActivity with its document address
        // in the "url" extra, with a green ForegroundColorSpan over the same range. The clicks
        // work only because FXAlertDialog sets LinkMovementMethod on its text view.
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), userStart, userEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = 106;
        int privacyEnd = 114;

        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Children's link covers 115 to 124 (ten characters) and the channel link 126 to 136
        // (eleven), each with one separator before it.
        int childrenStart = 115;
        int childrenEnd = 125;
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, childrenStart, childrenEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), childrenStart, childrenEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int channelStart = 126;
        int channelEnd = 137;
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, channelStart, channelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), channelStart, channelEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // true keeps the dialog's default title and buttons for this first prompt.
        FXAlertDialog fxAlertDialog = new FXAlertDialog(this, contentSps, true);
        fxAlertDialog.setListener(new FXCallback() {
            @Override
            public void onResult(boolean agree) {
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a later checkHasAgreeEnter already sees "1".
                if (agree) {
                    SharedPreferences sp = getSharedPreferences(FILE_CONF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(GAME_SIGN, "1");
                    editor.apply();
                    jumpMain();
                } else {
                    // Declining never writes the flag, so the next launch shows this prompt again.
                    showDontAgreeDialog();
                }
            }
        });
        fxAlertDialog.show();
    }

    private void showDontAgreeDialog() {
        // Same scheme as the first prompt, with links at 5 to 12, 14 to 21, 23 to 32 and 34 to 44,
        // so this string must be at least 45 characters long.
        String contentText = getString(R.string.agreeTip_title);
        SpannableString contentSps = new SpannableString(contentText);

        contentSps.setSpan(new ForegroundColorSpan(Color.BLACK), 0, contentText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int userStart = 5;
        int userEnd = 13;
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), userStart, userEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = 14;
        int privacyEnd = 22;

        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int childrenStart = 23;
        int childrenEnd = 33;
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, childrenStart, childrenEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), childrenStart, childrenEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        int channelStart = 34;
        int channelEnd = 45;
        contentSps.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                FirstActivityBase.this.startActivity(intent);
            }

        }, channelStart, channelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSps.setSpan(new ForegroundColorSpan(Color.GREEN), channelStart, channelEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Grays the last ten characters; a string shorter than ten gives a negative start and
        // setSpan throws.
        contentSps.setSpan(new ForegroundColorSpan(Color.GRAY), contentText.length() - 10, contentText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Passing false gives this dialog its own title and buttons. Here true reopens the first
        // dialog and false finishes the activity, so the user loops until agreeing or leaving.
        FXAlertDialog fxAlertDialog = new FXAlertDialog(this, contentSps, false);
        fxAlertDialog.setListener(new FXCallback() {
            @Override
            public void onResult(boolean again) {
                if (again) {
                    showDialogTipUserProtectionAgreement();
                } else {
                    finish();
                }
            }
        });
        fxAlertDialog.show();
    }

    private String getTermsString(String fileName) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String readTxtFile(String assetPath, String fileName) {
        String filePathAndName = assetPath + "/" + fileName;
        String ret = "";
        StringBuilder sb = new StringBuilder();
        File f = new File(filePathAndName);
        if (f.isDirectory()) {
            ret = getTermsString(fileName);
            sb = new StringBuilder(ret);
        } else {
            try {
                InputStream instream = new FileInputStream(f);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ret = getTermsString(fileName);
                sb = new StringBuilder(ret);
            }
        }

        ret = sb.toString();

        return ret;
    }

    /**
     * Called once the user has agreed, either at once from checkEnterGame or from the agree
     * button; empty here, so nothing happens unless a subclass overrides it.
     */
    public void jumpMain() {
    }
}
