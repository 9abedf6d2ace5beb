/*
 * Runs the two-step red-packet claim against the server. splitRedPacket posts a split request with
 * the stored access token and, by the response's resultType, opens a claim dialog, jumps to the
 * detail screen, or shows the finished dialog. The claim dialog built by openRedPacket sends a
 * second, open request from a pooled thread and, on success, dismisses itself and moves on to the
 * detail screen or to the finished dialog. redPacketFinish builds that finished dialog, whose link
 * opens a web page. All of them read the token from the static StoreHelper that getInstance
 * creates, and request failures and parse errors are reported with a toast.
 */
package com.jalronex.tinsecret.chat.redPackage;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.activity.PubWebViewActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.chat.DialogUtils;
import com.jalronex.tinsecret.chat.activity.RedPacketDetailActivity;
import com.jalronex.tinsecret.chat.sdk.factory.ThreadPoolFactory;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.sdk.msg.attachment.RedPacketACKNotice;
import com.jalronex.tinsecret.chat.view.CustomDialog;

import org.json.JSONObject;

public class RedPacketUtil {
    private static RedPacketUtil instance;
    /**
     * Static but assigned only in the private constructor, so it stays null until getInstance has
     * run once; every request reads its token from here, so getInstance must come before any claim
     * call.
     */
    private static StoreHelper storeHelper;

    private static final String TAG = "RedPacketUtil";


    /**
     * Synchronized so concurrent first calls build one instance; only the first caller's Context
     * reaches StoreHelper, and later Context arguments are ignored.
     */
    public static synchronized RedPacketUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketUtil(context);
        }
        return instance;
    }

    /**
     * Leaves storeHelper untouched, so an instance made here works only once getInstance has set
     * up the shared StoreHelper.
     */
    public RedPacketUtil() {
    }

    private RedPacketUtil(Context context) {
        storeHelper = new StoreHelper(context);
    }


    /**
     * 拆红包
     */
    public void splitRedPacket(final Context context,final long msgId, final String senderName, final String senderAvatar, final String msg, final String redPacketId) {
        try {
            // The spinner stays up until one of the callbacks or the outer catch hides it.
            DialogUtils.showProgress(context);
            // The request is authorised with the token stored under the key "accessJwt".
            String accessJwt = storeHelper.getString("accessJwt");
            ImApi.postSplitRedPacket(context, accessJwt, redPacketId, new ImApi.CallBackHandler() {
                @Override
                public void onSuccess(Object responseBody) {
                    try {
                        LogUtils.i("splitRedPacket==", "success------>" + responseBody.toString());
                        // Hidden before parsing, so a malformed body still clears the spinner
                        // before its failure toast.
                        DialogUtils.hideProgress();
                        JSONObject jsonObject = new JSONObject(responseBody.toString());
                        // A missing or non-object "data" throws into the catch below and shows the
                        // failure toast; a "code" other than "10000" falls through with no message
                        // at all, and getString turns a numeric 10000 into the matching string
                        // too.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        //code=10000 业务处理成功
                        if(dataObj.has("code") && "10000".equals(dataObj.getString("code"))){
                            JSONObject resObj = dataObj.getJSONObject("res");
                            if(resObj.has("resultType")){
                                // resultType 1 shows the claim dialog, 2 goes straight to the
                                // detail screen with the returned amount, 3 shows the finished
                                // dialog; any other value does nothing.
                                int resultType = resObj.getInt("resultType");
                                 if(resultType == 1){
                                     openRedPacket(context,msgId,senderName,senderAvatar,msg,redPacketId);
                                 }else if(resultType == 2){
                                     // Without "amount", resultType 2 does nothing, not even the
                                     // opened notice.
                                     if(resObj.has("amount")){
                                         RedPacketACKNotice.redPacketOpenedNotify(msgId);

                                         // The amount is kept as the string the server sent, e.g.
                                         // "5.00" is passed unchanged to the detail screen.
                                         String amount = resObj.getString("amount");
                                         //跳转到详情
                                         RedPacketDetailActivity.startDetailActivity(context,senderAvatar,senderName,amount,msg);
                                     }
                                 }else if(resultType == 3){
                                     //红包领取结束弹窗
                                     redPacketFinish(context,senderName,senderAvatar);

                                     //通知对方我还是打了红包
                                     RedPacketACKNotice.redPacketOpenedNotify(msgId);
                                 }
                            }else{
                                // Reached only when code is "10000" but "res" has no resultType.
                                DialogUtils.toastUtil(context, "拆红包失败");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // The toast is wrapped again so a failure while showing it cannot
                            // escape the callback.
                            DialogUtils.toastUtil(context, "拆红包失败");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Object responseBody) {
                    DialogUtils.hideProgress();
                    try {
                        // The server's "msg" text is preferred; a body that is not JSON, or has no
                        // "msg", falls back to the generic failure toast.
                        JSONObject jsonObject = new JSONObject(responseBody.toString());
                        if (jsonObject.has("msg")) {
                            DialogUtils.toastUtil(context, jsonObject.getString("msg"));
                        } else {
                            DialogUtils.toastUtil(context, "拆红包失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.toastUtil(context, "拆红包失败");
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown before any callback runs, such as a null storeHelper or a
            // throwing postSplitRedPacket, so the spinner shown above is still cleared.
            DialogUtils.hideProgress();
            DialogUtils.toastUtil(context, "拆红包失败");
        }
    }


    /**
     * 拆红包
     */
    private void openRedPacket(final Context context,final long msgId,final String senderName, final String senderAvatar, final String msg, final String redPacketId) {
        // Each call inflates a fresh view and dialog; the holder fills in sender name, avatar and
        // message.
        View view = View.inflate(context, R.layout.dialog_red_packet, null);
        final RedPacketViewHolder holder = new RedPacketViewHolder(context, view);
        final CustomDialog mRedPacketDialog = new CustomDialog(context, view, R.style.custom_dialog);
        // Non-cancelable: the code below dismisses it on close, on resultType 1 with an amount,
        // and on resultType 2; every other outcome leaves it open for another tap.
        mRedPacketDialog.setCancelable(false);
        holder.setData(senderName, senderAvatar, msg);
        holder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {
            @Override
            public void onCloseClick() {
                mRedPacketDialog.dismiss();
            }

            @Override
            public void onOpenClick() {
                Log.i(TAG, "onOpenClick: ");
               // The open request is submitted from a pooled thread rather than run in the click
               // handler, and no progress dialog is shown for it.
               ThreadPoolFactory.getNormalPool().execute(new Runnable() {//开始网络请求
                    @Override
                    public void run() {
                        try {
                            // Reads the same shared token as splitRedPacket.
                            String accessJwt = storeHelper.getString("accessJwt");
                            ImApi.postOpenRedPacket(context, accessJwt, redPacketId, new ImApi.CallBackHandler() {
                                @Override
                                public void onSuccess(Object responseObj) {
                                    try {
                                        LogUtils.i("postOpenRedPacket==", "success------>" + responseObj.toString());

                                        JSONObject jsonObject = new JSONObject(responseObj.toString());
                                        JSONObject dataObj = jsonObject.getJSONObject("data");

                                        //code=10000 业务处理成功
                                        if(dataObj.has("code") && "10000".equals(dataObj.getString("code"))){

                                            JSONObject resObj = dataObj.getJSONObject("res");
                                            if(resObj.has("resultType")){
                                                int resultType = resObj.getInt("resultType");
                                                // Here resultType 1 carries the amount for the
                                                // detail screen and 2 leads to the finished dialog,
                                                // a different mapping from splitRedPacket's.
                                                if(resultType == 1){
                                                    if(resObj.has("amount")){
                                                        String amount = resObj.getString("amount");
                                                        // Dismissed before the detail screen starts, so the
                                                        // claim dialog does not stay open behind it.
                                                        mRedPacketDialog.dismiss();
                                                        //跳转到详情
                                                        //金额是amount
                                                        RedPacketDetailActivity.startDetailActivity(context,senderAvatar,senderName,amount,msg);
                                                        // Unlike splitRedPacket, which calls the static
                                                        // redPacketOpenedNotify, this path sends the notice
                                                        // through a new RedPacketACKNotice instance.
                                                        new RedPacketACKNotice().sendNoticeMsg(msgId);
                                                    }
                                                }else if(resultType == 2){
                                                    // The open dialog is dismissed before the finished
                                                    // dialog is shown.
                                                    mRedPacketDialog.dismiss();
                                                    redPacketFinish(context,senderName,senderAvatar);
                                                }
                                            }else{
                                                DialogUtils.toastUtil(context, "拆红包失败");
                                            }

                                        }
                                    } catch (Exception e) {
                                        // No stack trace is printed here; a parse error shows up
                                        // only as the failure toast.
                                        try {
                                            DialogUtils.toastUtil(context, "拆红包失败");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Object responseObj) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseObj.toString());
                                        if (jsonObject.has("msg")) {
                                            DialogUtils.toastUtil(context, jsonObject.getString("msg"));
                                        } else {
                                            DialogUtils.toastUtil(context, "拆红包失败");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DialogUtils.toastUtil(context, "拆红包失败");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Catches errors raised while starting the request on the pool thread,
                            // such as a null storeHelper.
                            try {
                                DialogUtils.toastUtil(context, "拆红包失败");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });


            }
        });

        // Shown at once; the network request starts only when the holder fires onOpenClick.
        mRedPacketDialog.show();
    }


    /**
     * 展示红包领取结束提示弹窗
     */
    public void redPacketFinish(final Context context, String senderName, String senderAvatar) {
        // Uses its own layout; the message is blanked and the dialog is non-cancelable, so the
        // code here closes it through the holder's close callback or through the link below.
        View view = View.inflate(context, R.layout.dialog_red_packet_limit, null);
        // Looked up before the holder is built; the view must exist in this layout, or the
        // setOnClickListener call below throws.
        TextView tvClickMyPacket = view.findViewById(R.id.tvClickMyPacket);
        final RedPacketViewHolder holder = new RedPacketViewHolder(context, view);
        final CustomDialog mRedPacketDialog = new CustomDialog(context, view, R.style.custom_dialog);
        mRedPacketDialog.setCancelable(false);
        holder.setData(senderName, senderAvatar, "");
        holder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {
            @Override
            public void onCloseClick() {
                mRedPacketDialog.dismiss();
            }

            @Override
            public void onOpenClick() {
                System.out.println("调用红包领取接口");

            }
        });
        //点击查看我的红包
        tvClickMyPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismissed first, then the web page at ImApi.getRedPackge opens; an exception
                    // from either step is printed and not rethrown.
                    mRedPacketDialog.dismiss();
                    //打开红包钱包h5
                    PubWebViewActivity.startWeb(context, ImApi.getRedPackge);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRedPacketDialog.show();

    }
}
