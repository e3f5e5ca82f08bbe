/*
 * Styles a character range of a string and sets the result on a TextView. The three wrappers call
 * setTextStyle with zero for the attributes they leave out, and zero means that span is not
 * applied.
 */
package com.fenradex.jinrizuji.app.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.fenradex.jinrizuji.framework.SApplication;

public class TextViewUtils {
	/**
	 *
	 * @param origin 原字符串
	 * @param tv 显示内容的TextView
	 * @param start 起始位置
	 * @param end 结束位置
	 * @param color 颜色Id
	 * @param size 字号
	 * @param style 字体样式Id
	 */
	public static void setTextStyle(String origin,TextView tv,int start,int end,int color,int size,int style){
		SpannableString sp = new SpannableString(origin);
		// color is a resource id resolved through the application context;
		// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after end take the span while text
		// inserted at start does not.
		if(color!=0) {
			sp.setSpan(new ForegroundColorSpan(SApplication.getContext().getResources().getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
        if(size!=0){
            // size is in dip because of the true flag; for example origin "Total 120", start 6,
            // end 9 and size 18 enlarges only "120". Indices outside the string make setSpan
            // throw.
            sp.setSpan(new AbsoluteSizeSpan(size,true),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
		if(style!=0) {
			// style is a Typeface style constant, so Typeface.NORMAL, which is zero, cannot be
			// requested and simply adds no span.
			sp.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv.setText(sp);
	}

	public static void setTextColor(String origin,TextView tv,int start, int end,int color){
		setTextStyle(origin,tv,start,end,color,0,0);
	}

	public static void setTextSize(String origin,TextView tv,int start, int end,int textSize){
		setTextStyle(origin,tv,start,end,0,textSize,0);
	}

    public static void setTextSizeStyle(String origin,TextView tv,int start, int end,int size, int style){
        setTextStyle(origin,tv,start,end,0,size,style);
    }

}
