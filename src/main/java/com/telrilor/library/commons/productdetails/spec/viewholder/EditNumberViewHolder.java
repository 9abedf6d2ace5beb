/*
 * Row that edits a purchase count with minus and plus buttons and an EditText, keeping the value
 * between 1 and maxInput. Taps and typed text both pass through editNumber. editNumber clamps the
 * value, writes it back, and dims a button to alpha 102 at its limit; accepted counts are then
 * reported to the EditNumber listener. setNumber detaches the TextWatcher while writing, so
 * programmatic writes do not re-enter editNumber. bindViewHolder loads the limit and count from a
 * RulePropertyListBean, and when the keyboard hides, text that is not a number is reset to 1.
 */
package com.telrilor.library.commons.productdetails.spec.viewholder;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrilor.library.R;
import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;
import com.telrilor.library.commons.productdetails.spec.utils.KeyboardChangeListener;
import com.telrilor.library.utils.ToastLibUtils;

public class EditNumberViewHolder extends BaseTagViewHolder<SpecBean.RulePropertyListBean> implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {

    private final Context mContext;
    private final ImageView btnIncrease;
    private final ImageView btnDecrease;
    private final EditText etAmount;

    /**
     * 最大输入值
     */
    public int maxInput = 99;


    /**
     * The constructor calls setKeyBoardListener on it, so it must be non-null at construction even
     * though later uses check for null.
     */
    private EditNumber editNumberListener;
    /**
     * Last bound row; onClick ignores taps until a row is bound and while that row is disabled.
     */
    private SpecBean.RulePropertyListBean data;

    public EditNumberViewHolder(View view, Context context, EditNumber editNumber) {
        super(view);
        mContext = context;//上下文
        editNumberListener = editNumber;

        etAmount = view.findViewById(R.id.etAmount);
        btnDecrease = view.findViewById(R.id.btnDecrease);
        btnIncrease = view.findViewById(R.id.btnIncrease);

        etAmount.addTextChangedListener(watcher);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);

        // Minus starts dimmed (alpha 102 of 255, 40%) until a bound count sets the alpha again.
        setAlpha(btnDecrease, 102);

        // Registers this holder so onKeyboardChange can check the field when the keyboard closes.
        editNumber.setKeyBoardListener(this);
    }

    /**
     * Disabling dims both buttons. Enabling only re-enables the field and leaves the button alpha
     * to setNumber, which bind calls before this.
     */
    public void enable(boolean enable) {
        if (!enable) {
            etAmount.setEnabled(false);
            setAlpha(btnDecrease, 102);
            setAlpha(btnIncrease, 102);
        } else {
            etAmount.setEnabled(true);
        }
    }

    @Override
    public void bindViewHolder(SpecBean.RulePropertyListBean listBean) {
        super.bindViewHolder(listBean);

        this.data = listBean;


        this.maxInput = listBean.__local_maxNum;//最大购买值
        if (listBean.__enAble) {
            setNumber(listBean.selectCount);
        } else {
            // The watcher is removed before 0 is written, so the 0 is neither clamped to 1 nor
            // reported. It stays detached until a later setNumber adds it back.
            etAmount.removeTextChangedListener(watcher);
            etAmount.setText(String.valueOf(0));
        }
        //不可用状态
        enable(listBean.__enAble);

    }

    @Override
    public void onClick(View v) {

        if (data == null || !data.__enAble) {
            return;//禁用
        }
        if (v == btnDecrease) { //点击减一
            editNumber(-1);
        } else if (v == btnIncrease) {//点击加一
            editNumber(1);
        }
    }

    /**
     * Runs on each edit while attached. It first clamps through editNumber(0), then parses the
     * field again, so the clamped value is what gets reported. With maxInput 99: typing 150 shows
     * the toast and reports 99; typing 0 rewrites to 1 and reports 1; clearing the field reports 1
     * and leaves it empty.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            editNumber(0);
            // This default is reported when the text is not an integer, such as an empty field.
            int number = 1;
            try {
                number = Integer.parseInt(etAmount.getText().toString());
            } catch (Exception e) {

            }

            if (editNumberListener != null) {
                editNumberListener.inputMumber(number);
            }
        }
    };

    //设置颜色透明度
    private void setAlpha(View imgview, int alpha) {
        // The drawable is mutated first so the alpha change does not spread to other views sharing
        // it; a view without a background throws, and the exception is only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                imgview.getBackground().mutate().setAlpha(alpha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改数量
     *
     * @param count 增量：+1、-1 或 0
     */
    private void editNumber(int count) {
        int number = 0;
        try {
            // Text that does not parse, e.g. an empty field, dims both buttons and leaves the text
            // as it is.
            number = Integer.parseInt(etAmount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();

            setAlpha(btnDecrease, 102);
            setAlpha(btnIncrease, 102);
            return;
        }

        //现有值+点击值
        int goCount = number + count;

        //超过最大购买值
        if (goCount > maxInput) {
            // Over the limit, nothing is reported here. On the typed path the watcher then reports
            // the rewritten maxInput.
            ToastLibUtils.show("Σ( ° △ °|||)～超过单款购买最多～");
            setNumber(maxInput);
            return;
        }
        //等于最大购买值
        if (goCount == maxInput) {
            // A tap reaching the limit reports directly, because setNumber writes with the watcher
            // detached; for count 0 the watcher reports instead.
            setNumber(maxInput);
            if (count != 0 && editNumberListener != null) {
                editNumberListener.inputMumber(maxInput);
            }
            return;
        }

        if (goCount <= 1) {
            // Anything at or below 1, e.g. 1 - 1 = 0 from a minus tap, is clamped to 1.
            setNumber(1);
            if (count != 0 && editNumberListener != null) {
                editNumberListener.inputMumber(1);
            }
            return;
        }


        // Only taps rewrite the text here. That write, with the watcher attached, re-enters
        // afterTextChanged, which runs editNumber(0) and reports goCount; e.g. 4 plus 1 reports 5.
        if (count != 0)
            etAmount.setText(String.valueOf(goCount));

        setAlpha(btnIncrease, 255);
        setAlpha(btnDecrease, 255);
        setAlpha(etAmount, 255);

        etAmount.setSelection(etAmount.getText().length());//光标后移
    }

    /**
     * Writes without triggering the watcher, so nothing is clamped or reported. At or below 1 the
     * minus button is dimmed, at or above maxInput the plus button is, and in both cases the field
     * drops to alpha 204.
     */
    public void setNumber(int count) {
        etAmount.removeTextChangedListener(watcher);
        etAmount.setText(String.valueOf(count));
        etAmount.addTextChangedListener(watcher);
        // Values strictly between 1 and maxInput make both buttons and the field fully opaque.
        if (count <= 1) {
            setAlpha(btnDecrease, 102);
            setAlpha(btnIncrease, 255);
            setAlpha(etAmount, 204);
        } else if (count >= maxInput) {
            setAlpha(btnIncrease, 102);
            setAlpha(btnDecrease, 255);
            setAlpha(etAmount, 204);
        } else {
            setAlpha(btnIncrease, 255);
            setAlpha(btnDecrease, 255);
            setAlpha(etAmount, 255);
        }

        etAmount.setSelection(etAmount.getText().length());//光标后移

    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // When the keyboard hides, a field that does not parse is reset to 1 without a report;
        // focus is cleared in both cases.
        if (!isShow) {
            try {
                Integer.parseInt(etAmount.getText().toString());
                etAmount.clearFocus();
            } catch (Exception e) {
                e.printStackTrace();

                setNumber(1);
                etAmount.clearFocus();
            }
        }
    }
}
