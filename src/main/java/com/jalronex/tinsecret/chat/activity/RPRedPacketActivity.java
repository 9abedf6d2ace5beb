/*
 * Screen for composing and sending a red packet in a chat session, in either a "random" mode (one
 * total amount) or a "fixed" mode (an amount per packet times a count). Three text watchers keep
 * the amount fields at no more than two decimals and keep the displayed total in tv_money current.
 * Which mode is active is read from whether rlTotal or rlSingle is visible, and switchCoupon
 * converts the entered amount when toggling. Sending runs in two steps: putMoneyClick validates
 * input and asks the server whether the packet is allowed, then sendRedPackage posts it. On
 * success the activity finishes with the new packet's id and title as its result.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.BaseActivity;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.chat.pickView.SingleOptionsPicker;
import com.jalronex.tinsecret.chat.redPackage.PayPasswordDialog;
import com.jalronex.tinsecret.chat.sdk.db.model.GroupMember;
import com.jalronex.tinsecret.chat.sdk.httpClient.ImApi;
import com.jalronex.tinsecret.chat.utils.KeyBoardUtils;
import com.jalronex.tinsecret.chat.utils.TimerCountDown;
import com.jalronex.tinsecret.customView.SelectEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles the send button, the mode switch and the total
 * amount field.
 */
public class RPRedPacketActivity extends BaseActivity implements View.OnClickListener{
/**
 * Result code passed to setResult by finishSendRedPacket; callers compare it in onActivityResult
 * before reading REDPACKET_ID and REDPACKET_TITLE from the returned intent.
 */
public static final int RESULT_CODE_REDPACKET = 19999;
public static final String REDPACKET_ID  ="REDPACKET_ID";
public static final String REDPACKET_TITLE = "REDPACKET_TITLE";
    private RelativeLayout rlTips;
    private RelativeLayout rlTotal;
    private SelectEditText et_money_amount;
    private ImageView ivGreetingMsg;
    private RelativeLayout rlSingle;
    private SelectEditText et_money_amount_single;
    private TextView tv_coupon_kind, tv_switch_coupon_kind;
    private SelectEditText et_money_count;
    private Button btn_group_put_money;
    private TextView tv_money;
    private EditText et_greetings;
    private TextView tvConfigMemo,tv_group_count;
    private TextView errorMsg;
    private TextView tvBack;
    private TextView tvBackText;
    /**
     * Set in initView to this activity; the network callbacks use it as the context for toasts and
     * the progress indicator.
     */
    private RPRedPacketActivity thisInstance;
    /**
     * Session id from the launching intent; stays 0 when the extra was not passed.
     */
    private long sessionServerId;

    private TextView tv_popup_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before parseData, so sessionServerId is still 0 while listeners are being
        // attached; none of them read it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rp_fragment_group_chat_packet);

        initToolbar();
        initView();
        parseData();
    }

    /*
     * 解析收到的数据
     */
    private void parseData() {
        // A missing extra yields the default 0, which initData treats as "no group".
        sessionServerId = getIntent().getLongExtra("sessionServerId", 0);
    }

    private void initToolbar() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBackText = (TextView) findViewById(R.id.back_chat_text);
        tvBackText.setText("发红包");
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control only closes the screen, so no result is set and the caller gets
                // no REDPACKET_ID.
                RPRedPacketActivity.this.finish();
            }
        });
    }


    private void initView (){
        thisInstance = this;
        tv_popup_msg= findViewById(R.id.tv_popup_msg);
        rlTips=(RelativeLayout)findViewById(R.id.rlTips);
        rlTotal=(RelativeLayout)findViewById(R.id.rlTotal);
        et_money_amount = (SelectEditText) findViewById(R.id.et_money_amount);
        ivGreetingMsg=(ImageView)findViewById(R.id.ivGreetingMsg);
        rlSingle=findViewById(R.id.rlSingle);
        et_money_amount_single = (SelectEditText) findViewById(R.id.et_money_amount_single);
        tv_coupon_kind = (TextView) findViewById(R.id.tv_coupon_kind);
        tv_switch_coupon_kind = (TextView) findViewById(R.id.tv_switch_coupon_kind);
        et_money_count = (SelectEditText) findViewById(R.id.et_money_count);
        btn_group_put_money = (Button) findViewById(R.id.btn_group_put_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        et_greetings = (EditText) findViewById(R.id.et_greetings);
        tvConfigMemo = (TextView) findViewById(R.id.tvConfigMemo);
        tv_group_count=(TextView)findViewById(R.id.tv_group_count);
        errorMsg=(TextView)findViewById(R.id.errorMsg);
        // The group count label starts INVISIBLE rather than GONE, so it still takes its space in
        // the layout.
        tv_group_count.setVisibility(View.INVISIBLE);
        // This field's clicks reach onClick but match no case there, so they change nothing.
        et_money_amount.setOnClickListener(this);
        btn_group_put_money.setOnClickListener(this);
        tv_switch_coupon_kind.setOnClickListener(this);

        et_money_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Cuts the text to two decimals. For "12.345" the dot is at index 2 and 6 - 1
                    // - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" and the cursor
                    // moves to its end.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            et_money_amount.setText(s);
                            et_money_amount.setSelection(s.length());
                        }
                    }

                    // Matches only when the whole trimmed text is "."; it becomes "0." with the
                    // cursor after the dot. The next check then sees "." at index 1 and leaves it
                    // alone.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        et_money_amount.setText(s);
                        et_money_amount.setSelection(2);
                    }

                    // A leading zero may only be followed by a dot. "05" is cut back to "0" and
                    // the method returns, so "0.5" stays allowed.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            et_money_amount.setText(s.subSequence(0, 1));
                            et_money_amount.setSelection(1);
                            return;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Reads the field again rather than using s, so the total reflects any
                    // truncation applied in onTextChanged.
                    String moneyAmount = et_money_amount.getText().toString().trim();
                    setTotalMoney(moneyAmount);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        // Same input rules as the total field above, applied to the per-packet amount used in
        // fixed mode.
        et_money_amount_single.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            et_money_amount_single.setText(s);
                            et_money_amount_single.setSelection(s.length());
                        }
                    }

                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        et_money_amount_single.setText(s);
                        et_money_amount_single.setSelection(2);
                    }

                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            et_money_amount_single.setText(s.subSequence(0, 1));
                            et_money_amount_single.setSelection(1);
                            return;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String money = et_money_amount_single.getText().toString().trim();
                    String count = et_money_count.getText().toString().trim();
                    // Empty fields count as 0, so an empty amount or count gives a total of 0 and
                    // setTotalMoney shows "¥ 0.00". For example, 3.33 times count 3 shows "¥
                    // 9.99". A count of "." or other non-numeric text makes BigDecimal throw, and
                    // the catch below just logs it.
                    BigDecimal moneyAmount = (new BigDecimal(TextUtils.isEmpty(money) ? "0" : money)).multiply(new BigDecimal(TextUtils.isEmpty(count) ? "0" : count));
                    setTotalMoney(String.valueOf(moneyAmount));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        et_money_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The count only changes the total in fixed mode. In random mode the total is
                    // the entered amount itself, so count edits leave it alone.
                    if (rlSingle.getVisibility() == View.VISIBLE) {//普通红包状态
                        String money = et_money_amount_single.getText().toString().trim();
                        String count = et_money_count.getText().toString().trim();
                        BigDecimal moneyAmount = (new BigDecimal(TextUtils.isEmpty(money) ? "0" : money)).multiply(new BigDecimal(TextUtils.isEmpty(count) ? "0" : count));
                        // compareTo is used rather than equals so that 0.00 × 5 (scale 2) is still
                        // seen as zero and passed on as an empty string.
                        if (moneyAmount.compareTo(BigDecimal.ZERO) == 0) {
                            setTotalMoney("");
                        } else {
                            setTotalMoney(String.valueOf(moneyAmount));
                        }

                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        ivGreetingMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus and hides the keyboard on the greeting field before handing that
                // same field to the options picker.
                closeKeyBoardAndLoseFocus(et_greetings);
                SingleOptionsPicker.openOptionsPicker(RPRedPacketActivity.this, 1, et_greetings);
            }
        });
    }

    private void initData (){
        // Looks up the group's member count only when a session id was passed. The returned value
        // is not stored here.
        if(sessionServerId!=0){
            GroupMember.getCountByGroupId(sessionServerId);
        }
    }

    /**
     * 关闭键盘并丢弃焦点
     */
    private void closeKeyBoardAndLoseFocus(EditText editText) {
        // Any exception from clearing focus or closing the keyboard is logged and swallowed, so
        // the picker is still opened afterwards.
        try {

            editText.clearFocus();
            KeyBoardUtils.closeKeybord(editText, RPRedPacketActivity.this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    private void setTotalMoney(String moneyAmount) {
        // Empty and zero both show "¥ 0.00". Other values go through Double into a "0.00" pattern,
        // so "12.5" shows "¥ 12.50". Text that BigDecimal cannot parse throws back to the caller.
        if (TextUtils.isEmpty(moneyAmount)||new BigDecimal(moneyAmount).compareTo(BigDecimal.ZERO)==0) {
              tv_money.setText("¥ 0.00");
        } else {
             DecimalFormat df = new DecimalFormat("0.00");
              tv_money.setText(String.format("¥ %s", df.format(Double.valueOf(moneyAmount))));
        }
    }

    /**
     * Shows a server or fallback message inline under the form; clearMsg hides it again once the
     * permission check passes.
     */
    private void setErrorMsg(String msg){
         errorMsg.setText(msg);
         errorMsg.setVisibility(View.VISIBLE);
    }
    private void clearMsg(){
        errorMsg.setText("");
        errorMsg.setVisibility(View.INVISIBLE);
    }

    private void putMoneyClick() {
        String count = et_money_count.getText().toString().trim();
        String money = et_money_amount.getText().toString().trim();
        String money_single = et_money_amount_single.getText().toString().trim();

        // The mode is read from the layout: a visible rlTotal means "random" with the total field,
        // otherwise "fixed" with the per-packet field. switchCoupon is what keeps exactly one of
        // the two visible.
        String type=null;
        if(rlTotal.getVisibility() == View.VISIBLE){
            type="random";
        }else{
            type="fixed";
        }
        // The mode-specific empty checks run first, so an empty field is caught even when the
        // other mode's field still holds a value. The later combined check then adds only the
        // count test.
        if("random".equals(type)&&TextUtils.isEmpty(money)) {
           toastUtil(thisInstance,"金额不可为空");
            return;
        }
        if("fixed".equals(type)&&TextUtils.isEmpty(money_single)) {
            toastUtil(thisInstance,"金额不可为空");
            return;
        }
        if(TextUtils.isEmpty(money_single)&&TextUtils.isEmpty(money)) {
           toastUtil(thisInstance,"金额不可为空");
            return;
        } else if (TextUtils.isEmpty(count)) {
            toastUtil(thisInstance,"数量不可为空");
            return;
        }


        String getGreetings = et_greetings.getText().toString().trim();

        // A blank greeting is replaced by a fixed default text before it is sent.
        if(TextUtils.isEmpty(getGreetings)){
            getGreetings="恭喜发财，大吉大利";
        }
        // Copies into locals that are never reassigned, so the anonymous callback below can
        // capture them.
        String greetings = getGreetings;
        String finalType = type;

        try {

            // The progress indicator is shown before parsing. If Integer.valueOf or BigDecimal
            // throws, for example on an oversized count, the outer catch hides it and shows a
            // toast.
            showProgress(thisInstance);
            int num = Integer.valueOf(count);
            // In random mode the balance sent is the total amount. In fixed mode it is the
            // per-packet amount, not amount × count.
            String moneyStr = "random".equals(type) ? money : money_single;
            BigDecimal balance = new BigDecimal(moneyStr);
            ImApi.postCheckRedRight(thisInstance, type, num, balance, new ImApi.CallBackHandler() {

                        @Override
                        public void onSuccess(Object responseObj) {
                            try {
                                LogUtils.i("postCheckRedRight==", "success------>" + responseObj.toString());
                                thisInstance.hideProgress(thisInstance);

                                JSONObject object = new JSONObject(responseObj.toString());
                                JSONObject data = object.getJSONObject("data");

                                // Only a "data" object whose "code" is the string "10000" counts
                                // as approval. Any other code shows the server's "msg" inline, or
                                // a fallback.
                                if (data.has("code") && "10000".equals(data.getString("code"))) {
                                    clearMsg();
                                    // Sends straight away with no validation code and no dialog.
                                    // sendRedPackage shows its own progress indicator, because
                                    // this one was hidden just above.
                                    sendRedPackage(finalType, num, balance, greetings, null, null);
                                } else {
                                    if (data.has("msg")) {
                                        setErrorMsg(data.getString("msg"));
                                    } else {
                                        setErrorMsg("发送红包失败");
                                    }
                                }

                            } catch (Exception ex) {
                                // If the body has no "data" object, the top-level "msg" is used
                                // when it exists. When that field is missing a default message is
                                // shown.
                                try {
                                    JSONObject object = new JSONObject(responseObj.toString());
                                    if (object.has("msg")) {
                                        setErrorMsg(object.getString("msg"));
                                    } else {
                                        setErrorMsg("发送红包失败");
                                    }
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                    setErrorMsg("发送红包失败");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Object responseObj) {
                            // hideProgress is called before parsing, so the indicator is cleared
                            // even when the body is not JSON.
                            LogUtils.i("postCheckRedRight==", "fail------>" + responseObj.toString());
                            thisInstance.hideProgress(thisInstance);
                            try {
                                JSONObject object = new JSONObject(responseObj.toString());
                                if (object.has("msg")) {
                                    setErrorMsg(object.getString("msg"));
                                } else {
                                    setErrorMsg("发送红包失败");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                setErrorMsg("发送红包失败");
                            }
                        }
                    }

            );
        } catch (Exception e) {
            e.printStackTrace();
            thisInstance.hideProgress(thisInstance);
            toastUtil(thisInstance, "发送红包失败");
        }

    }

    private void sendValidateCode(final TimerCountDown timeCount ) {
        try {
            // Asks the server to send a validation code, authenticated with the AccessJwt() value.
            // The countdown starts only when the reply's data.code is "10000".
            ImApi.postValidateCodeSend(thisInstance, AccessJwt(), new ImApi.CallBackHandler() {
                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        JSONObject object = new JSONObject(responseObj.toString());
                        JSONObject object1 = object.getJSONObject("data");

                        if (object1.has("code") && "10000".equals(object1.getString("code"))) {
                            toastUtil(thisInstance, "验证码发送成功");
                            // A null timer is allowed; the toast is still shown but no countdown
                            // runs.
                            if (timeCount!=null)
                            timeCount.start();
                        } else {
                            if (object1.has("msg")) {
                                toastUtil(thisInstance, object1.getString("msg"));
                            } else {
                                toastUtil(thisInstance, "验证码发送失败");
                            }
                        }
                    } catch (Exception ex) {
                        toastUtil(thisInstance, "验证码发送失败");
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    try {
                        JSONObject object = new JSONObject(responseObj.toString());
                         if (object.has("msg")) {
                             toastUtil(thisInstance, object.getString("msg"));
                        } else {
                            toastUtil(thisInstance, "验证码发送失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
            toastUtil(thisInstance, "验证码发送失败");
        }
    }

    private void showValidateCodeDialog(final String type,final int count,final BigDecimal balance,final String greetings){
        // The dialog asks for a validation code. Confirming sends the packet with that code and
        // passes the dialog along so that only a successful send dismisses it. Its validation code
        // action calls sendValidateCode with the dialog's timer.
        PayPasswordDialog dialog = new PayPasswordDialog(RPRedPacketActivity.this, R.style.mydialog);
        dialog.setDialogClick(new PayPasswordDialog.DialogClick() {
            @Override
            public void doConfirm(String code) {
                sendRedPackage(type,count,balance,greetings,code,dialog);
            }

            @Override
            public void doValidateCodeClick(TimerCountDown timeCount) {
                sendValidateCode(timeCount);
            }
        });
        dialog.show();
    }

    private void sendRedPackage( String type,int count,BigDecimal balance,String greetings,String validateCode,final PayPasswordDialog dialog){
        try {
            showProgress(thisInstance);
            // validateCode and dialog may both be null, as in the call from putMoneyClick. The
            // dialog is only touched after a successful reply.
            ImApi.postSendRedPacket(thisInstance,type , AccessJwt(), count , greetings, balance, validateCode, new ImApi.CallBackHandler() {
                @Override
                public void onSuccess(Object responseObj) {
                    try {
                        LogUtils.i("postSendRedPacket==", "success------>" + responseObj.toString());
                        // The indicator is hidden on success before parsing, and in onFailure
                        // after the message is shown, so both replies clear it.
                        RPRedPacketActivity.this.hideProgress(RPRedPacketActivity.this);

                        JSONObject object = new JSONObject(responseObj.toString());
                        JSONObject data = object.getJSONObject("data");
                        // The new packet's id and title come from data.res. A missing field makes
                        // getInt or getString throw, and the catch shows the generic failure toast
                        // instead of finishing.
                        if(data.has("code")&& "10000".equals(data.getString("code"))){
                            JSONObject res = data.getJSONObject("res");
                            Integer id = res.getInt("id");
                            String title=res.getString("title");
                              if(id!=null){
                                  if(dialog!=null){
                                      dialog.dismiss();
                                  }
                                finishSendRedPacket(id,title);
                              }
                        }else{
                            if(data.has("msg")){
                                toastUtil(thisInstance, data.getString("msg"));
                            }else{
                                toastUtil(thisInstance, "发送红包失败");
                            }
                        }

                    } catch (Exception ex) {
                    toastUtil(RPRedPacketActivity.this, "发送红包失败");
                    }
                }

                @Override
                public void onFailure(Object responseObj) {
                    try {
                        JSONObject object = new JSONObject(responseObj.toString());
                        if (object.has("msg")) {
                            toastUtil(thisInstance, object.getString("msg"));
                        } else {
                            toastUtil(thisInstance, "发送红包失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastUtil(thisInstance, "发送红包失败");
                    }
                    // Hides the progress indicator after the failure toast, whether or not the
                    // body parsed as JSON.
                    RPRedPacketActivity.this.hideProgress(RPRedPacketActivity.this);
                }
            });
        } catch (Exception e) {
            toastUtil(thisInstance, "发送红包失败");
        }
    }

    /**
     * Returns the packet id as an int extra and the title as a String extra under
     * RESULT_CODE_REDPACKET, then closes. The caller that started this screen with
     * startActivityForResult receives both.
     */
    private void finishSendRedPacket(int id,String title) {
        Intent result=new Intent();
        result.putExtra(REDPACKET_ID,id);
        result.putExtra(REDPACKET_TITLE,title);
        setResult(RESULT_CODE_REDPACKET,result);
        finish();


    }

    private void switchCoupon() {
        // The layout is toggled before changeAmount runs, so its setText calls trigger watchers
        // that already see the new mode. For example, the count watcher's rlSingle check now
        // passes.
        if (rlTotal.getVisibility() == View.VISIBLE) {//切换为普通红包
            rlTotal.setVisibility(View.GONE);
            rlSingle.setVisibility(View.VISIBLE);
            tv_coupon_kind.setText("当前为普通红包，");
            tv_switch_coupon_kind.setText("改为拼手气红包");
            changeAmount(true);
            // The outgoing panel slides out and the incoming one slides in. These are only visual
            // and do not affect which mode putMoneyClick reads.
            rlTotal.setAnimation(AnimationUtils.makeOutAnimation(this,false));
            rlSingle.setAnimation(AnimationUtils.makeInAnimation(this,false));
        } else {//切换为拼手气红包
            rlTotal.setVisibility(View.VISIBLE);
            rlSingle.setVisibility(View.GONE);
            tv_coupon_kind.setText("当前为拼手气红包，");
            tv_switch_coupon_kind.setText("改为普通红包");
            changeAmount(false);
            rlSingle.setAnimation(AnimationUtils.makeOutAnimation(this,false));
            rlTotal.setAnimation(AnimationUtils.makeInAnimation(this,false));
        }
    }

    private void changeAmount(boolean bool) {
        if (bool) { //普通红包状态
            String moneyAmount = et_money_amount.getText().toString().trim();
            // With no count, or a count of 0, the total is copied across unchanged as the
            // per-packet amount and the total is shown as zero. Dividing is skipped in this case.
            String count = et_money_count.getText().toString().trim(); //防止出现除以0的情况
            if (TextUtils.isEmpty(count) || (Integer.valueOf(count) == 0)) {
                et_money_amount_single.setText(moneyAmount);
                setTotalMoney("0");
            } else {
                 BigDecimal total = new BigDecimal(TextUtils.isEmpty(moneyAmount) ? "0" : moneyAmount);
               DecimalFormat df = new DecimalFormat("0.00");
                 // Each packet gets total ÷ count truncated to cents, so 10 over 3 gives 3.33
                 // each. The shown total is 3.33 × 3 = 9.99 rather than 10.
                 BigDecimal bigDecimal  = total.divide(new BigDecimal(count), 2, RoundingMode.DOWN);
                et_money_amount_single.setText(df.format(bigDecimal));
                // Runs after setText has already fired the per-packet watcher with the same
                // product, so both set the same total.
                setTotalMoney(bigDecimal.multiply(new BigDecimal(count)).toString());
            }
        } else {  //拼手气红包状态
            String money = et_money_amount_single.getText().toString().trim();
            String count = et_money_count.getText().toString().trim();
            // With no count the per-packet value becomes the total as-is. Otherwise it is
            // multiplied back, so 3.33 × 3 puts "9.99" in the total field.
            if (TextUtils.isEmpty(count) || (Integer.valueOf(count) == 0)) {
                et_money_amount.setText(money);
                setTotalMoney(money);
            } else {
                BigDecimal moneyAmount = (new BigDecimal(TextUtils.isEmpty(money) ? "0" : money)).multiply(new BigDecimal(count));

                DecimalFormat df = new DecimalFormat("0.00");

                // Formatting to two decimals keeps the total field within the two-decimal rule its
                // own watcher enforces.
                et_money_amount.setText(df.format(moneyAmount));
                setTotalMoney(String.valueOf(moneyAmount));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than these two, such as the total amount field's, fall through and are
        // ignored.
        switch (v.getId()) {
            case R.id.btn_group_put_money://点击发红包
                putMoneyClick();
                break;
            case R.id.tv_switch_coupon_kind://切换拼手气红包与普通红包
                switchCoupon();
                break;
        }
    }
    /**
     * Puts sessionServerId into the intent, where parseData reads it back. The resultCode argument
     * is passed as the request code of startActivityForResult, while the screen itself replies
     * with RESULT_CODE_REDPACKET.
     */
    public static void startRedPacket(Activity context,long sessionServerId,int resultCode){
        Intent targetIntent = new Intent(context,RPRedPacketActivity.class);
        targetIntent.putExtra("sessionServerId",sessionServerId);
        context.startActivityForResult(targetIntent, resultCode);

    }
}
