// Stand-in for CityPickerView (com.lljjcoder.citypickerview, not served by any registry here): a
// dialog with three linked wheels (province, city, district) and a title bar with cancel and
// confirm; confirm hands the three names to OnCityItemClickListener.onSelected. The built-in
// region table below is short: a few provinces with their main cities and districts.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    /** One province a line: "province|city:district,district;city:district,...". */
    private static final String[] REGIONS = {
            "北京市|北京市:东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,昌平区,大兴区,顺义区,房山区,门头沟区,怀柔区,平谷区,密云区,延庆区",
            "天津市|天津市:和平区,河东区,河西区,南开区,河北区,红桥区,滨海新区,东丽区,西青区,津南区,北辰区,武清区,宝坻区,宁河区,静海区,蓟州区",
            "上海市|上海市:黄浦区,徐汇区,长宁区,静安区,普陀区,虹口区,杨浦区,闵行区,宝山区,嘉定区,浦东新区,金山区,松江区,青浦区,奉贤区,崇明区",
            "重庆市|重庆市:渝中区,江北区,南岸区,沙坪坝区,九龙坡区,大渡口区,渝北区,巴南区,北碚区",
            "广东省|广州市:越秀区,海珠区,荔湾区,天河区,白云区,黄埔区,番禺区,花都区,南沙区,从化区,增城区;深圳市:罗湖区,福田区,南山区,宝安区,龙岗区,盐田区,龙华区,坪山区,光明区",
            "浙江省|杭州市:上城区,拱墅区,西湖区,滨江区,萧山区,余杭区;宁波市:海曙区,江北区,北仑区,镇海区,鄞州区",
            "江苏省|南京市:玄武区,秦淮区,建邺区,鼓楼区,浦口区,栖霞区,雨花台区,江宁区;苏州市:姑苏区,虎丘区,吴中区,相城区,吴江区",
            "山东省|济南市:历下区,市中区,槐荫区,天桥区,历城区;青岛市:市南区,市北区,黄岛区,崂山区,李沧区,城阳区",
            "福建省|福州市:鼓楼区,台江区,仓山区,马尾区,晋安区;厦门市:思明区,海沧区,湖里区,集美区,同安区,翔安区",
            "四川省|成都市:锦江区,青羊区,金牛区,武侯区,成华区,龙泉驿区,双流区,郫都区",
            "湖北省|武汉市:江岸区,江汉区,硚口区,汉阳区,武昌区,青山区,洪山区",
            "湖南省|长沙市:芙蓉区,天心区,岳麓区,开福区,雨花区,望城区",
            "河南省|郑州市:中原区,二七区,管城回族区,金水区,惠济区",
            "陕西省|西安市:新城区,碑林区,莲湖区,灞桥区,未央区,雁塔区,阎良区,临潼区,长安区"
    };

    private final Dialog mDialog;
    private final NumberPicker mProvinceWheel;
    private final NumberPicker mCityWheel;
    private final NumberPicker mDistrictWheel;
    private OnCityItemClickListener mListener;

    private CityPicker(Builder builder) {
        Context context = builder.mContext;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(builder.mTitleBackgroundColor);
        TextView cancel = barText(context, "取消", builder.mCancelTextColor, builder.mTextSize);
        TextView title = barText(context, builder.mTitle, builder.mTextColor, builder.mTextSize);
        TextView confirm = barText(context, "确定", builder.mConfirmTextColor, builder.mTextSize);
        int barHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        titleBar.addView(cancel, new LinearLayout.LayoutParams(0, barHeight, 1));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, barHeight, 3));
        titleBar.addView(confirm, new LinearLayout.LayoutParams(0, barHeight, 1));
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        int padding = (int) (builder.mItemPadding * context.getResources().getDisplayMetrics().density);
        wheels.setPadding(padding, padding, padding, padding);
        mProvinceWheel = wheel(context, wheels, builder.mProvinceCyclic);
        mCityWheel = wheel(context, wheels, builder.mCityCyclic);
        mDistrictWheel = wheel(context, wheels, builder.mDistrictCyclic);
        root.addView(wheels);

        String[] provinces = new String[REGIONS.length];
        for (int i = 0; i < REGIONS.length; i++) {
            provinces[i] = REGIONS[i].split("\\|")[0];
        }
        setValues(mProvinceWheel, provinces);
        updateCities();
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities();
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDistricts();
            }
        });

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only the three names are passed here, unlike the library, which also passes
                    // the area's postal code as a fourth value.
                    mListener.onSelected(selected(mProvinceWheel), selected(mCityWheel), selected(mDistrictWheel));
                }
                mDialog.dismiss();
            }
        });
    }

    private static TextView barText(Context context, String text, int color, int textSize) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(textSize);
        return textView;
    }

    private static NumberPicker wheel(Context context, LinearLayout parent, boolean cyclic) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(cyclic);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static void setValues(NumberPicker wheel, String[] values) {
        // The displayed values are swapped with the range kept in step, as NumberPicker requires.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(0);
    }

    private static String selected(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private String[] cityEntries() {
        return REGIONS[mProvinceWheel.getValue()].split("\\|")[1].split(";");
    }

    private void updateCities() {
        String[] entries = cityEntries();
        String[] cities = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            cities[i] = entries[i].split(":")[0];
        }
        setValues(mCityWheel, cities);
        updateDistricts();
    }

    private void updateDistricts() {
        setValues(mDistrictWheel, cityEntries()[mCityWheel.getValue()].split(":")[1].split(","));
    }

    public void show() {
        mDialog.show();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public static class Builder {

        private final Context mContext;
        private int mTextSize = 16;
        private String mTitle = "";
        private int mTextColor = Color.BLACK;
        private int mTitleBackgroundColor = Color.WHITE;
        private int mConfirmTextColor = Color.BLACK;
        private int mCancelTextColor = Color.BLACK;
        private boolean mProvinceCyclic = true;
        private boolean mCityCyclic = true;
        private boolean mDistrictCyclic = true;
        private int mItemPadding;

        public Builder(Context context) {
            mContext = context;
        }

        /** Text size, in sp, of the title bar. */
        public Builder textSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder textColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            mTitleBackgroundColor = Color.parseColor(color);
            return this;
        }

        public Builder confirTextColor(String color) {
            mConfirmTextColor = Color.parseColor(color);
            return this;
        }

        public Builder cancelTextColor(String color) {
            mCancelTextColor = Color.parseColor(color);
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            mProvinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            mCityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            mDistrictCyclic = cyclic;
            return this;
        }

        /** NumberPicker always shows three rows, so this changes nothing here. */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        /** Space, in dp, around the wheels. */
        public Builder itemPadding(int itemPadding) {
            mItemPadding = itemPadding;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
