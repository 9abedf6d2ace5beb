/*
 * Looks for a command wrapped in "￥$" … "$￥" on the clipboard, decodes it through
 * HttpUtils.decodeTingCmd, and shows the product in a modal dialog whose button opens the product
 * page in PubWebViewActivity. check passes the current web page URL, if there is one, through
 * checkCmd to handlerCmd. handlerCmd extracts the command, empties the clipboard and hands the
 * text back through Fun. The decoded JSON becomes the arguments of showBindModel, which keeps one
 * dialog in a static field: it reuses that dialog while it is open and clears the field on dismiss
 * or when the owning activity is destroyed.
 */
package com.jalronex.tinsecret.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.GuideActivity;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.activity.StartActivity;
import com.jalronex.tinsecret.customView.GlideRoundTransform;

import org.json.JSONObject;

public class TingCmdUtils {
    private static final String TAG = "TingCmdUtils";
    /**
     * The markers are the same two characters in reverse order, so an opening marker's "$"
     * followed by "￥" already counts as a closing one. For example, the clipboard text "￥$￥"
     * yields all three characters as a command.
     */
    private static String endLing = "$￥";
    private static String startLing = "￥$";
    /**
     * The one dialog shared by every call; null means none is showing. The dismiss listener, both
     * click handlers and the owner's destroy callback reset it to null, so the next command builds
     * a new dialog.
     */
    private static AlertDialog dialog;



    /**
     * url stays null for any activity other than PubWebViewActivity, which turns off checkCmd's
     * "already on this page" test.
     */
    public static void check(Activity activity, String imageDomain) {
        String url = null;

        if (activity instanceof PubWebViewActivity) {
            url = ((PubWebViewActivity) activity).getWebViewUrl();
        }

        checkCmd(activity, url, imageDomain);

    }

    private static void checkCmd(final Activity activity, final String url, final String imageDomain) {

        handlerCmd(activity, new Fun() {
            @Override
            public void callBack(String cmd) {
                if (TextUtils.isEmpty(cmd)) {
                    return;
                }

                HttpUtils.decodeTingCmd(cmd, new HttpUtils.CallBackHandler() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            Log.i(TAG, "onSuccess: " + obj.toString());

                            // Each of the four fields falls back to "" when absent. A body that is
                            // not JSON throws into the catch below, so no dialog appears.
                            JSONObject jsonObject = new JSONObject(obj.toString());

                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                String productName = "";

                                if (data.has("productName")) {
                                    productName = data.getString("productName");
                                }

                                String bannerImg = "";

                                if (data.has("bannerImg")) {
                                    bannerImg = data.getString("bannerImg");
                                }

                                String productUrl = "";

                                if (data.has("productUrl")) {
                                    productUrl = data.getString("productUrl");
                                }

                                String clickBtnText = "";

                                if (data.has("clickBtnText")) {
                                    clickBtnText = data.getString("clickBtnText");
                                }


                                // String.contains("") is true, so when a page URL is known and
                                // productUrl is empty, this returns without a dialog. Otherwise it
                                // skips only when the open page already contains the product URL,
                                // which is compared before rn=1 is added.
                                if (!TextUtils.isEmpty(url) && url.contains(productUrl)) {
                                    return;
                                }


                                // Nothing is shown without a banner image, even when a productUrl
                                // and productName are present.
                                if (TextUtils.isEmpty(bannerImg)) {
                                    return;
                                }


                                // Appends rn=1 unless "rn=1" already occurs anywhere in the URL.
                                // The separator depends on whether a query string exists:
                                // "/item?id=5" becomes "/item?id=5&rn=1", and "/item" becomes
                                // "/item?rn=1".
                                if (!TextUtils.isEmpty(productUrl)){
                                    if (productUrl.indexOf("rn=1") < 0) {
                                        if (productUrl.indexOf("?") > -1) {
                                            productUrl += "&rn=1";
                                        } else {
                                            productUrl += "?rn=1";
                                        }
                                    }
                                }



                                String img = "";
                                // A value starting with "http", which includes https, is used as
                                // is. Anything else is prefixed with imageDomain with no slash
                                // added, so "a/b.png" becomes imageDomain + "a/b.png".
                                if (bannerImg.startsWith("http")) {
                                    img = bannerImg;
                                } else {
                                    img = imageDomain + bannerImg;
                                }

                                // username is always null here, so showBindModel hides the share
                                // row.
                                String username = null;
                                String tstDesc = productName;

                                showBindModel(
                                        activity,
                                        img,
                                        username,
                                        tstDesc, productUrl, clickBtnText);
                            }
                        } catch (Exception ex) {
                            // Any exception from parsing or from building the dialog ends here.
                            // The command is then lost, because the clipboard was emptied before
                            // decoding.
                            Log.e(TAG, "onSuccess: ", ex);
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {


                        Log.e(TAG, "onFailure: " + obj.toString());
                    }
                });

            }
        });


    }

    /**
     * Returns false only for StartActivity and GuideActivity or their subclasses. For every other
     * activity, including null, the instanceof tests fail and it returns true.
     */
    public static boolean canCheck(Activity activity) {
        if (activity instanceof StartActivity ||
                activity instanceof GuideActivity) {
            return false;
        } else {
            return true;
        }
    }

    public static synchronized void handlerCmd(Activity activity, final Fun fun) {

        MyClipboardManager.getClipBoardText(activity, new MyClipboardManager.Function() {
            @Override
            public void invoke(String text) {
                try {
                    if (!TextUtils.isEmpty(text)) {

                        // the command is the clipboard text between startLing and endLing, markers included
                        int IndexOneStartLing = text.indexOf(startLing);
                        // Only the first opening marker counts, and the closing marker is searched
                        // from that index on. For example, "xx￥$abc$￥yy" gives start 2, end 7, and
                        // the command "￥$abc$￥" (substring 2 to 9). A closing marker that appears
                        // only before the opening one gives -1 here, so nothing is called and the
                        // clipboard is left as it was.
                        if (IndexOneStartLing > -1) {

                            int IndexOneEnd = text.indexOf(TingCmdUtils.endLing,IndexOneStartLing);
                            if (IndexOneEnd > IndexOneStartLing ) {
                                String verCode = text.substring(IndexOneStartLing, IndexOneEnd + TingCmdUtils.endLing.length());

                                // The clipboard is emptied before the callback, so the same
                                // command is not picked up again on a later check, even if
                                // decoding fails.
                                SystemUtils.SetClipboardData("");

                                fun.callBack(verCode);
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

    }


    /**
     * Shows the command dialog, or refreshes it if it is already open. When none exists it builds
     * one that cannot be closed by the back key or an outside touch, and ties it to the owner
     * activity's lifecycle. In both cases it then fills in the content and rebinds both click
     * handlers.
     */
    private static void showBindModel(final Context activity, String itemImg, String tstName, String tstDesc, final String appletsId, String mTypeName) {


            LogUtils.i("showmodel=","type: ");
            if (null == dialog) {
                dialog = new AlertDialog.Builder(activity, R.style.testDlg).create();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Offsets the window by 130 pixels on the y axis from its gravity position, which
                // is the centre by default.
                lp.y = -130;

                window.setAttributes(lp);

                // show() must come before setContentView, because AlertDialog installs its own
                // layout when it is first shown and that would replace an earlier content view.
                dialog.show();
                dialog.setContentView(R.layout.tcmd_item_modal);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (null != TingCmdUtils.dialog) {
                            TingCmdUtils.dialog = null;
                        }

                    }

                });

                if (activity instanceof Activity) {
                    final Activity owner = (Activity) activity;
                    final AlertDialog created = dialog;
                    // The callback is registered on the Application, so it sees every activity but
                    // acts only when the owner is destroyed. It stays registered until then, even
                    // if the dialog was closed earlier. It dismisses the dialog only if the static
                    // field still holds this same instance, so a newer dialog is left alone.
                    owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity a, Bundle b) {
                        }

                        @Override
                        public void onActivityStarted(Activity a) {
                        }

                        @Override
                        public void onActivityResumed(Activity a) {
                        }

                        @Override
                        public void onActivityPaused(Activity a) {
                        }

                        @Override
                        public void onActivityStopped(Activity a) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity a, Bundle b) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity a) {
                            if (a != owner) {
                                return;
                            }
                            a.getApplication().unregisterActivityLifecycleCallbacks(this);
                            if (TingCmdUtils.dialog == created) {
                                created.dismiss();
                                TingCmdUtils.dialog = null;
                            }
                        }
                    });
                }

            }

            // Views are looked up on every call, so an open dialog is updated in place with the
            // newest command. An empty image URL or label leaves the earlier content.
            ImageView ivItemImg = (ImageView) dialog.findViewById(R.id.ivItemImg);
            LinearLayout llShare = (LinearLayout) dialog.findViewById(R.id.llShare);
            TextView tvShareUser = (TextView) dialog.findViewById(R.id.tvShareUser);
            TextView tvItemDesc = (TextView) dialog.findViewById(R.id.tvItemDesc);
            TextView tvInfoJump = (TextView) dialog.findViewById(R.id.tvInfoJump);
            ImageView ivClose = (ImageView) dialog.findViewById(R.id.close_img);


            if (!TextUtils.isEmpty(itemImg)) {
                // Glide loads the image with no disk cache, so the banner is never written to
                // disk.
                GlideUtils.loadImageView(activity, itemImg,GlideUtils.requestOptions().transform(new GlideRoundTransform(activity, 5)).diskCacheStrategy(DiskCacheStrategy.NONE),ivItemImg);
            }

            if (!TextUtils.isEmpty(tstName)) {
                llShare.setVisibility(View.VISIBLE);
                tvShareUser.setText(tstName);

            } else {
                llShare.setVisibility(View.GONE);
            }
            tvItemDesc.setText(tstDesc);

            if (!TextUtils.isEmpty(mTypeName)) {
                tvInfoJump.setText(mTypeName);
            }

        // The handler is set on every call, so it uses the latest appletsId. It dismisses the
        // dialog first; with an empty appletsId the click only closes it.
        tvInfoJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (!TextUtils.isEmpty(appletsId)) {
                    PubWebViewActivity.startWeb(activity, appletsId);
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }


    interface Fun {
        void callBack(String verCode);
    }
}
