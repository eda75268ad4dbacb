/*
 * Sends text fields and files to a URL as one multipart/form-data POST. Success requires both an
 * HTTP 200 reply and a JSON body whose infoCode is 200. Each text field and each file becomes one
 * part opened by the fixed boundary, with files streamed from disk in 8 KB chunks, and a closing
 * boundary ends the body. Any exception, including an unreadable file or a reply that is not JSON,
 * is printed and turned into false. The connection is disconnected in the finally block.
 */
package cn.tortador.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 以multipart/form-data方式上传文件
 */
public class HttpPostUploadUtil {
    /**
     * Separator between parts: it appears in the Content-Type header, and each part starts with a
     * line holding it prefixed by two hyphens. The body's content must not contain it as a line of
     * its own.
     */
    private static final String BOUNDARY = "----UploadBoundary7d4a6d158c9";

    /**
     * 上传
     * @param urlStr 地址
     * @param textMap 普通参数
     * @param fileMap 文件参数，参数名 -> 文件路径
     * @return true：服务器返回成功（infoCode为200）
     */
    public static boolean formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            // A text part is a boundary line, a Content-Disposition header naming the field, a
            // blank line, then the value, with each line ended by CRLF as multipart requires.
            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                String part = "--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                        + entry.getValue() + "\r\n";
                out.write(part.getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                File file = new File(entry.getValue());
                // The type is guessed from the file name's extension, for example photo.jpg gives
                // image/jpeg; unknown extensions fall back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                String head = "--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + contentType + "\r\n\r\n";
                out.write(head.getBytes("UTF-8"));
                // A missing path throws FileNotFoundException here, and the outer catch turns it
                // into false.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                // CRLF ends the file's bytes so the next boundary starts on its own line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter is the boundary followed by two hyphens, marking the end of
            // the body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode completes the request and waits for the reply; any status other than
            // 200 counts as failure, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // optInt gives 0 when infoCode is missing or not a number, so such replies count as
            // failure; a body that is not a JSON object throws JSONException, which is caught
            // below.
            return new JSONObject(body.toString("UTF-8")).optInt("infoCode") == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
