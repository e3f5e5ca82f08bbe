/*
 * Converts between binary image data and Base64 text. A file's raw bytes, or a bitmap compressed
 * to JPEG, become a Base64 string, and a Base64 string becomes a bitmap again. The three static
 * methods share no state.
 */
package com.fenradex.jinrizuji.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BmFiToBase64 {

    /*读取文件，转换为base64（String）*/
    public static String ReadFile(File file){
        // A null file, or any IOException while opening or reading, gives the empty string instead
        // of an exception; once the file is opened, the finally block closes it.
        FileInputStream inputFile = null;
        byte[] buffer = null;
        String base64_byte = "";
        if(file!=null){
            try {
                inputFile = new FileInputStream(file);
                if (inputFile != null) {
                    // The buffer is sized by available() and filled by a single read call.
                    buffer = new byte[inputFile.available()];
                    inputFile.read(buffer);
                }
                // Encoding goes through the base64 class, and the encoded bytes are read as UTF-8
                // text.
                base64 base = new base64();
                byte[] encode = base.encode(buffer);
                base64_byte = new String(encode, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(inputFile != null){
                    try {
                        inputFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return base64_byte;
    }

    /**
     * @param   bitmap
     *            bitmap对象
     * @return  base64 String
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // A null bitmap returns null. The JPEG is written at quality 100, and NO_WRAP keeps the
        // string on one line.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns all
                // the data after close, and the second close in finally does no harm.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param   base64
     *            base64 String
     * @return  bitmap 画面
     */
    public static Bitmap base64ToBitmap(String base64) {
        // Text that is not valid Base64 throws IllegalArgumentException, and bytes that are not a
        // decodable image make decodeByteArray return null.
        byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

}
