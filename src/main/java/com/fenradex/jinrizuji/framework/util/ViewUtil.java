/*
 * Static checks on a view's trimmed text. Blank text always counts as empty. The overload with a
 * default value also counts text that is not a number, or a number no greater than the default, as
 * empty.
 */
package com.fenradex.jinrizuji.framework.util;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

public class ViewUtil {

    /**
     * 判断输入值是否为空
     **/
    public static Boolean isEmpty(View view) {

        if (view instanceof TextView) {
            if ("".equals(((TextView) view).getText().toString().trim())) {
                return true;
            }
        }

        if (view instanceof EditText) {
            if ("".equals(((EditText) view).getText().toString().trim())) {
                return true;
            }
        }

        // Views that are not TextViews, such as a plain View, fall through to this line and report
        // not empty.
        return false;
    }

    /**
     * 判断输入值是否为空或不大于默认值
     **/
    public static Boolean isEmpty(View view, String defaultValue) {

        // A view that is not a TextView keeps this "" and is therefore reported as empty.
        String text = "";

        if (view instanceof TextView) {
            text = ((TextView) view).getText().toString().trim();
        }

        if (view instanceof EditText) {
            text = ((EditText) view).getText().toString().trim();
        }

        boolean empty = false;

        if ("".equals(text)) {
            empty = true;
        } else {
            // "5.00" with default "5" compares equal and returns true. Text that is not a number,
            // such as "." or "1,000", counts as empty too.
            try {
                BigDecimal a = new BigDecimal(text);
                // A non-numeric defaultValue throws NumberFormatException, which is caught below
                // and makes every non-blank text count as empty. A null defaultValue throws
                // NullPointerException.
                BigDecimal b = new BigDecimal(defaultValue);
                if (a.compareTo(b) <= 0) {
                    empty = true;
                }
            } catch (NumberFormatException e) {
                empty = true;
            }
        }


        return empty;
    }
}
