// Stand-in for the ID-card OCR SDK's scanner screen com.turui.bank.ocr.CaptureActivity; not the SDK, written from the app's calls.
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TengineID;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.EnumMap;
import java.util.Properties;

/**
 * 相机和识别服务这里不重建：扫描的"照片"和识别结果来自测试者准备的文件。
 * 设置：系统属性 ocr.card = 一个 UTF-8 的 properties 文件路径，内容例如
 *   NAME=张三
 *   NUM=110101199001011234
 *   PERIOD=2015.01.01-2035.01.01
 *   ISSUE=某某市公安局
 *   image=front.png
 * 键 NAME/NUM/PERIOD/ISSUE 即 TFieldID 的名字（缺的键即未识别出）；image 是照片路径，相对路径按该文件所在目录解析。
 * 打开时把照片解码到 TakeBitmap，带 CardInfo（extra "cardinfo"）以 RESULT_OK 返回并关闭；
 * 没设属性、文件不存在或照片解码不了时以 RESULT_CANCELED 返回，不带数据。
 */
public class CaptureActivity extends Activity {
    public static TengineID tengineID;
    public static String ShowCopyRightTxt;
    public static Bitmap TakeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent is never read, so the "engine" extra, tengineID and
        // ShowCopyRightTxt have no effect, unlike the SDK's scanner, which recognizes the camera
        // image with the passed engine instead of reading a prepared file.
        CardInfo card = scan(System.getProperty("ocr.card"));
        if (card == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("cardinfo", card));
        }
        finish();
    }

    private CardInfo scan(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            p.load(in);
        } catch (Exception e) {
            return null;
        }
        String image = p.getProperty("image");
        if (image == null) {
            return null;
        }
        File img = new File(image);
        if (!img.isAbsolute()) {
            img = new File(new File(path).getAbsoluteFile().getParentFile(), image);
        }
        Bitmap bitmap = img.isFile() ? BitmapFactory.decodeFile(img.getPath()) : null;
        if (bitmap == null) {
            return null;
        }
        TakeBitmap = bitmap;
        EnumMap<TFieldID, String> fields = new EnumMap<>(TFieldID.class);
        for (TFieldID id : TFieldID.values()) {
            if (p.getProperty(id.name()) != null) {
                fields.put(id, p.getProperty(id.name()));
            }
        }
        return new CardInfo(fields);
    }
}
