/*
 * Sends form fields and one image file to a URL as a multipart POST over HttpURLConnection and
 * returns the response body as text. The entity is built first, so its content type, which carries
 * the boundary, and its length are known before the request starts. Any exception or non-200
 * status returns an empty string, and the finally block disconnects every connection that was
 * opened.
 */
package com.garvito.www.utils;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 上传图片：表单字段加一张图片，multipart POST
 */
public class UpLoadImage {
    private static UpLoadImage instance = new UpLoadImage();

    private UpLoadImage() {
    }

    public static UpLoadImage getInstance() {
        return instance;
    }

    /**
     * 阻塞执行，不要在主线程调用
     *
     * @param params    文本字段
     * @param imagePath 图片文件
     * @param imageName 上传的文件名
     * @return 服务器返回的内容，失败时为 ""
     */
    public String uploadImage(String url, Map<String, Object> params, String imagePath, String imageName) {
        HttpURLConnection conn = null;
        try {
            MultipartEntity entity = new MultipartEntity();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value is sent as text through String.valueOf, so a null value becomes
                // "null".
                entity.addPart(entry.getKey(), new StringBody(String.valueOf(entry.getValue()), Charset.forName("UTF-8")));
            }
            // The file goes under the field name photo, typed image/jpeg, with imageName as the
            // file name the server sees.
            entity.addPart("photo", new FileBody(new File(imagePath), ContentType.create("image/jpeg"), imageName));

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            // The multipart content type includes the boundary, which the server needs to split
            // the parts.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // Fixed-length mode sends the length up front and streams the body instead of
            // buffering it all.
            conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            // Only 200 counts as success; any other status returns "" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks to end of stream, then decodes the whole body as UTF-8.
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
