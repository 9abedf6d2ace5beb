/*
 * Supplies only the copy, forward and delete titles, which the parent's onMenuClick maps to
 * positions 0 to 2, so position 3 never occurs here. Instances are built only through the Builder,
 * whose overridden setters return this subtype so that a chain ends in this class's build().
 */
package com.jalronex.tinsecret.chat.widget.selectAbleTextHelp;

import android.content.Context;
import android.widget.TextView;

import com.jalronex.tinsecret.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press on one's own message text: like SelectableTextHelper without "report".
 */
public class MeSelectableTextHelper extends SelectableTextHelper {

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private MeSelectableTextHelper(SelectableTextHelper.Builder builder) {
        super(builder);
    }

    @Override
    protected List<String> menuTitles(Context context) {
        List<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.str_copy));
        titles.add(context.getString(R.string.str_transfer));
        titles.add(context.getString(R.string.delete));
        return titles;
    }

    public static class Builder extends SelectableTextHelper.Builder {

        public Builder(TextView textView) {
            super(textView);
        }

        /**
         * These overrides narrow the return type, so a chain keeps the subtype and build() gives a
         * MeSelectableTextHelper without a cast.
         */
        @Override
        public Builder setCursorHandleColor(int cursorHandleColor) {
            super.setCursorHandleColor(cursorHandleColor);
            return this;
        }

        @Override
        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            super.setCursorHandleSizeInDp(cursorHandleSizeInDp);
            return this;
        }

        @Override
        public Builder setSelectedColor(int selectedBgColor) {
            super.setSelectedColor(selectedBgColor);
            return this;
        }

        @Override
        public MeSelectableTextHelper build() {
            return new MeSelectableTextHelper(this);
        }
    }
}
